/*
 * Checks the XML converters on AdInfo and smaller beans. A JSON-built ad must survive toXml and
 * fromXml. A hand-written AdvertisementProperties document must read to the same values despite an
 * unknown element, an escaped ampersand and whitespace between elements. The simple converter's
 * escaping, character decoding and output for mixed collections are pinned exactly.
 */
package com.bravator.sdk.xml;

import static org.junit.Assert.assertEquals;

import com.bravator.sdk.model.AdAction;
import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.model.FileEntry;
import com.bravator.sdk.util.json.JsonHelper;
import com.bravator.sdk.xml.io.XmlWriter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class XmlConverterTest {
	private static final String U = "http://127.0.0.1:7071/ad1";

	/**
	 * Raw List and List[] fields let one collection mix strings with a bean and let an array hold
	 * lists.
	 */
	public static final class Box {
		List items;
		List[] groups;
	}

	/**
	 * Joining the fields with '|' compares the whole ad in one assert, so a mismatch shows every
	 * field at once.
	 */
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
		// Unlike the file store, the XML round trip keeps currentIndex.
		assertEquals(3, back.getCurrentIndex());

		// The Unknown element is expected to be ignored, and &amp; must decode to the plain & in
		// the target URL.
		check((AdInfo) c.fromXml("<AdvertisementProperties><Id>ad1</Id><Type>image</Type><Offline>N</Offline>"
				+ "<Unknown>x</Unknown><action><Type>url</Type><Target>" + U + ".html?a=1&amp;b=2</Target></action>\n"
				+ "<files>\n<File><File>" + U + ".png</File></File>\n<File><File>" + U + ".zip</File></File>\n</files>"
				+ "</AdvertisementProperties>", AdInfo.class));
	}

	@Test
	public void writerAndReaderEdges() {
		// the simple converter escapes too, and each write is a document of its own
		XmlConverter simple = XmlConverterFactory.createSimpleConverter();
		AdAction action = JsonHelper.standard().fromJson("{target:'a?b=1&c=<2>'}", AdAction.class);
		// The target holds &, < and >, which must be escaped on write and restored on read.
		assertEquals("a?b=1&c=<2>", ((AdAction) simple.fromXml(simple.toXml(action), AdAction.class)).getTarget());
		XmlWriter writer = new XmlWriter(new XmlContext());
		// Equal output from two writes means the writer carries no state between documents.
		assertEquals(writer.write(action), writer.write(action));

		// text is read as characters, whatever encoding its declaration names
		assertEquals("gâteau", ((AdAction) simple.fromXml("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "<AdAction><Target>gâteau</Target></AdAction>", AdAction.class)).getTarget());

		// simple values and beans mixed in one collection, and collections in an array
		Box box = new Box();
		box.items = Arrays.asList("a", JsonHelper.standard().fromJson("{file:'f'}", FileEntry.class), "b");
		box.groups = new List[] {Arrays.asList("x", "y")};
		// The expected string fixes every detail: list members repeat the field name as their
		// element, the bean is wrapped in its class name and followed by a newline, and the
		// array's list nests groups inside groups.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Box><items>a</items><items><FileEntry><File>f</File>"
				+ "</FileEntry>\n<items>b</items></items><groups><groups>x</groups><groups>y</groups></groups></Box>",
				simple.toXml(box));
	}
}
