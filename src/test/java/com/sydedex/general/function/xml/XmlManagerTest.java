/*
 * Checks that XmlManager.getEle parses bytes into the root element, giving correct text for UTF-8
 * bytes with an empty encoding and for GBK bytes when GBK is named, and that an external entity
 * pointing at a local file expands to no text.
 */
package com.sydedex.general.function.xml;

import static org.junit.Assert.assertEquals;

import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/**
 * XML 解析
 */
public class XmlManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rootElementInGivenOrDefaultEncoding() throws Exception {
		String xml = "<version><code>4.1.2</code><name>地图</name></version>";
		Element root = XmlManager.getEle(xml.getBytes("UTF-8"), "");
		assertEquals("version", root.getName());
		assertEquals("地图", root.elementText("name"));
		assertEquals("地图", XmlManager.getEle(xml.getBytes("GBK"), "GBK").elementText("name"));
	}

	@Test
	public void externalEntityIsNotRead() throws Exception {
		File secret = tmp.newFile("secret.txt");
		Files.writeString(secret.toPath(), "secret");
		// Entity x names the temp file's URI; empty element text shows that the file's contents
		// were not read in.
		String xml = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>&x;</r>";
		assertEquals("", XmlManager.getEle(xml.getBytes("UTF-8"), "UTF-8").getText());
	}
}
