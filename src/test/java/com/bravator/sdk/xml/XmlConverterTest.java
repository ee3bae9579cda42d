package com.bravator.sdk.xml;

import static org.junit.Assert.assertEquals;

import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.model.FileEntry;
import com.bravator.sdk.util.json.JsonHelper;

import org.junit.Test;

public class XmlConverterTest {
	private static final String U = "http://127.0.0.1:7071/ad1";

	private static void check(AdInfo ad) {
		assertEquals("ad1|image|N|url|" + U + ".html?a=1&b=2|2|" + U + ".png|" + U + ".zip",
				ad.getId() + "|" + ad.getType() + "|" + ad.getOffline() + "|" + ad.getAction().getType()
				+ "|" + ad.getAction().getTarget() + "|" + ad.getFiles().size()
				+ "|" + ((FileEntry) ad.getFiles().get(0)).getFile()
				+ "|" + ((FileEntry) ad.getFiles().get(1)).getFile());
	}

	@Test
	public void roundTripAndAdvertisementProperties() {
		XmlConverter c = XmlConverterFactory.createXmlConverter();
		AdInfo ad = (AdInfo) JsonHelper.forAdInfo().fromJson("{id:'ad1',type:'image',offline:'N',currentIndex:3,"
				+ "action:{type:'url',target:'" + U + ".html?a=1&b=2'},files:[{file:'" + U + ".png'},{file:'" + U + ".zip'}]}",
				AdInfo.class);
		AdInfo back = (AdInfo) c.fromXml(c.toXml(ad), AdInfo.class);
		check(back);
		assertEquals(3, back.getCurrentIndex());

		check((AdInfo) c.fromXml("<AdvertisementProperties><Id>ad1</Id><Type>image</Type><Offline>N</Offline>"
				+ "<Unknown>x</Unknown><action><Type>url</Type><Target>" + U + ".html?a=1&amp;b=2</Target></action>\n"
				+ "<files>\n<File><File>" + U + ".png</File></File>\n<File><File>" + U + ".zip</File></File>\n</files>"
				+ "</AdvertisementProperties>", AdInfo.class));
	}
}
