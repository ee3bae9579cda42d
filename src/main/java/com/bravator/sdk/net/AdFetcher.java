/*
 * Each call to requestAd or sendAction makes one request and reply exchange with the ad server.
 * The frame is wrapped in an Envelope and sent over the transport named in the properties; one
 * reply is read into a buffer, and the decoded frame then calls back the matching on method here.
 * Results reach observers through Observable: an AdActionResult when content is acknowledged, and
 * an AdResponse once every listed file has finished downloading. resources, finished and content
 * are per-instance and never reset, so one fetcher serves one ad reply.
 */
package com.bravator.sdk.net;

import android.content.Context;

import com.bravator.sdk.c.DownloadListener;
import com.bravator.sdk.c.a.Resource;
import com.bravator.sdk.core.FrameVisitor;
import com.bravator.sdk.core.log.ErrorLogger;
import com.bravator.sdk.model.AdConfig;
import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.model.FileEntry;
import com.bravator.sdk.net.result.AdActionResult;
import com.bravator.sdk.net.result.AdResponse;
import com.bravator.sdk.protocol.CommandFrame;
import com.bravator.sdk.protocol.CommandType;
import com.bravator.sdk.protocol.Envelope;
import com.bravator.sdk.protocol.Frame;
import com.bravator.sdk.protocol.HelloFrame;
import com.bravator.sdk.storage.AdFileStore;
import com.bravator.sdk.util.json.JsonHelper;
import com.bravator.sdk.xml.XmlConverterFactory;
import com.download.ResourceDownloader;
import com.download.request.DownloadRequest;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Properties;

public final class AdFetcher extends Observable implements FrameVisitor, DownloadListener {
	private Context context;
	private Properties properties;
	private List resources = new ArrayList();
	private int finished;
	private String content;

	public AdFetcher(Context context, Properties properties) {
		this.context = context;
		this.properties = properties;
	}

	public final void requestAd() {
		HelloFrame hello = new HelloFrame();
		hello.setVersion();
		hello.setPublisherId(properties.getProperty("publisher"));
		exchange(hello);
	}

	public final void sendAction(String adId) {
		CommandFrame frame = new CommandFrame();
		frame.setCommand(CommandType.enum_CMD_CUSTOM_QUERY);
		frame.setPayload(adId.getBytes());
		exchange(frame);
	}

	private void exchange(Frame frame) {
		try {
			// The properties must hold transport, host and port; a missing or non-numeric port
			// throws NumberFormatException, which, like any failure in this exchange, is only
			// logged, so observers hear nothing.
			Transport transport = TransportFactory.create(properties.getProperty("transport"),
					InetAddress.getByName(properties.getProperty("host")),
					Integer.parseInt(properties.getProperty("port")));
			Envelope envelope = new Envelope();
			envelope.setPublisherId(properties.getProperty("publisher"));
			envelope.setPayload(frame);
			transport.send(envelope.encode());
			byte[] buffer = new byte[65000];
			transport.receive(buffer);
			new Envelope(buffer).getPayload().dispatch(this);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final Frame onAdProperties(CommandFrame frame) {
		// Parses the payload XML into AdInfo, then keeps its JSON form as the content that the
		// AdResponse carries.
		AdInfo ad = (AdInfo) XmlConverterFactory.createXmlConverter().fromXml(frame.getPayloadString(), AdInfo.class);
		content = JsonHelper.standard().toJson(ad);
		// With an empty file list nothing is enqueued, so onResourceFinished never runs and no
		// AdResponse is sent.
		List files = ad.getFiles();
		// every resource is listed before the first download can finish
		for (int i = 0; i < files.size(); i++) {
			String url = ((FileEntry) files.get(i)).getFile();
			// The resource is named after the URL's last path segment, so a/b/ad1.png gives
			// ad1.png; a URL with no slash keeps its whole string.
			resources.add(new Resource(url.substring(url.lastIndexOf('/') + 1)));
		}
		// Request i is paired with resource i, so each download fills in its own Resource.
		for (int i = 0; i < files.size(); i++) {
			ResourceDownloader.getInstance(this).enqueue(
					new DownloadRequest(((FileEntry) files.get(i)).getFile(), (Resource) resources.get(i)));
		}
		return null;
	}

	@Override
	public final Frame onServerAppSetting(CommandFrame frame) {
		// The settings payload is read as JSON, not XML, and is saved without notifying observers.
		AdFileStore.saveConfig(context, JsonHelper.standard().fromJson(frame.getPayloadString(), AdConfig.class));
		return null;
	}

	@Override
	public final Frame onAckContent() {
		// setChanged must come first, or notifyObservers skips the notification.
		setChanged();
		notifyObservers(new AdActionResult(true));
		return null;
	}

	@Override
	public final void onResourceFinished(Resource resource) {
		// Counts resources whether or not they succeeded: with three files, the AdResponse goes
		// out on the third call, and its isSuccess checks each flag.
		if (++finished == resources.size()) {
			setChanged();
			notifyObservers(new AdResponse(resources, content));
		}
	}

	@Override
	public final Context getContext() {
		return context;
	}
}
