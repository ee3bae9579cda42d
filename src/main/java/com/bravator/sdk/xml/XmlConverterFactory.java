/*
 * Builds preconfigured XmlConverter instances through static methods, so the singleton from
 * getInstance is not needed to call them. The options range from a bare unindented converter to an
 * indented one that carries alias tables for the model classes. Each call returns a new converter
 * with its own context, so aliases added to one never reach another.
 */
package com.bravator.sdk.xml;

import com.bravator.sdk.model.item.ContentEntry;
import com.bravator.sdk.model.item.ContentItem;
import com.bravator.sdk.model.item.TargetEntry;
import com.bravator.sdk.model.item.TargetItem;
import com.bravator.sdk.model.item.TargetProperty;
import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.model.FileEntry;

public final class XmlConverterFactory {
	// 取单件模式的Xml格式化工厂实例
	private static XmlConverterFactory instance = null;

	/**
	 * 取Xml格式化工厂实例
	 */
	public static synchronized XmlConverterFactory getInstance() {
		if (instance == null)
			instance = new XmlConverterFactory();
		return (instance);
	}

	/**
	 * 创建Xml格式化器
	 */
	public static XmlConverter createSimpleConverter() {
		DefaultXmlConverter converter = new DefaultXmlConverter();
		converter.setIndent(false);
		return (converter);
	}

	/**
	 * 创建Xml格式化器
	 */
	public static XmlConverter createXmlConverter() {
		// Starts from the full default alias set and adds only the AdvertisementProperties name
		// for AdInfo, rebuilding every table on each call.
		XmlConverter converter = XmlConverterFactory.createDefaultConverter();
		converter.registerAlias("AdvertisementProperties", AdInfo.class);
		return (converter);
	}

	/**
	 * 创建Xml格式化器
	 */
	public static XmlConverter createDefaultConverter() {
		// 创建Xml格式化器
		DefaultXmlConverter converter = new DefaultXmlConverter();
		converter.setIndent(true);

		// 注册类型的别名
		converter.registerTypeAlias(FileEntry.class, "File");
		converter.registerTypeAlias(ContentEntry.class, "content");
		
		// 注册类型的别名
		converter.registerAlias("File", FileEntry.class);
		
		// 注册属性的别名
		converter.registerFieldAlias(FileEntry.class, "File", "File");
		// Field aliases are keyed as the fully qualified class name, a dot and the field name. For
		// example, TargetEntry's Target field is stored under that class name plus ".Target", with
		// the value "target".
		converter.registerFieldAlias(TargetEntry.class, "Target", "target");
		converter.registerFieldAlias(TargetEntry.class, "content", "content");
		converter.registerFieldAlias(ContentItem.class, "Content", "content");
		converter.registerFieldAlias(ContentEntry.class, "Title", "title");
		converter.registerFieldAlias(ContentEntry.class, "Body", "body");
		converter.registerFieldAlias(TargetItem.class, "Target", "target");
		converter.registerFieldAlias(TargetProperty.class, "Target", "target");
		
		return (converter);
	}
}
