/*
 * Reads a drawer configuration XML stream with SAX into a list of SlideLine entries, each filled
 * with SlideRow items that may hold SlideRowChildren plugin records. An anonymous handler keeps
 * the current line, row and plugin, creating each on its start tag and attaching it to its parent
 * on its end tag. The resources element sets the banner fields, the accepted version string and a
 * global position value in APP. onParser reports success when the list is not empty and, unless
 * told to skip it, the version check passes. The stream is closed on every path.
 */
package com.torbedor.iReader.Slide;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;

import slide.SlideLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import util.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SlideParser implements Serializable {
	public static final long serialVersionUID = 7835803744671770999L;
	/**
	 * Bit flags for parseState; inside a Plugin within a Slide within a SlideLine all three are
	 * set, giving 0x07.
	 */
	public static final int SLIDE_LINE = 0x01;
	public static final int SLIDE_LINE_ROW = 0x02;
	public static final int SLIDE_LINE_ROW_PLUGIN = 0x04;

	/** Slide节点 */
	public static final String TAG_SLIDELINE = "SlideLine";
	public static final String TAG_SLIDELINE_SLIDE = "Slide";
	public static final String TAG_SLIDELINE_SLIDE_PLUGIN = "Plugin";

	/** Slide 属性 */
	public static final String SLIDELINE_SLIDE_NAME = "SlideName";
	public static final String SLIDELINE_SLIDE_ICON_NAME = "SlideIconName";
	public static final String SLIDELINE_SLIDE_ICON_URL = "SlideIconUrl";
	public static final String SLIDELINE_SLIDE_URL = "SlideURL";
	public static final String SLIDELINE_SLIDE_INTRODUCE = "SlideIntroduce";
	public static final String SLIDELINE_SLIDE_ID = "id";
	
	// Slide栏类型
	public static final String SLIDELINE_SLIDE_BARTYPE = "SlidebarType";
	/** Resource节点 */
	public static final String TAG_RESOURCE = "resources";

	/** resource属性 */
	public static final String RESOURCE_APKVERSION = "apkVersion";
	public static final String RESOURCE_BANNER_PATH = "banner";
	public static final String RESOURCE_BANNER_URL = "bannerUrl";
	public static final String RESOURCE_HORLINEPOSITION = "horLinePosition";
	
	/**
	 * Null when the resources element lacks apkVersion or never appears, which lets the version
	 * check pass.
	 */
	public String mApkVersions;
	public String mBannerURL = "";
	public String mBannerPath = "";

	public ArrayList<SlideLine> mArrayList;

	public SlideParser() {

	}

	public ArrayList<SlideLine> getArrayList() {
		return mArrayList;
	}

	public String getBannerPath() {
		return mBannerPath;
	}

	public String getBannerURL() {
		return mBannerURL;
	}

	/**
	 * 加载抽屉数据
	 */
	public boolean onParser(InputStream isp, boolean skipVersionCheck) {
		boolean isOK = false;
		// The list is replaced before the null check, so after a null stream isEmpty reports true
		// and earlier results are gone.
		mArrayList = new ArrayList<SlideLine>();
		if (isp == null)
			return isOK;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Turning off external entities and, where supported, external DTD loading keeps the
			// parser from fetching outside resources named in the document.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			try {
				factory.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd",
						false);
			} catch (Exception e) {
				// 部分解析器不支持该特性
			}
			factory.newSAXParser()
					.parse(isp, new DefaultHandler() {
						private int parseState = 0x00;
						private SlideRowChildren currentPlugin;
						private SlideRow currentRow;
						private SlideLine currentLine;

						@Override
						public void startDocument() throws SAXException {

						}

						@Override
						public void endElement(String uri, String localName,
								String name) throws SAXException {
							super.endElement(uri, localName, name);

							// The end tag of SlideLine adds the line to the result list; rows and
							// plugins are added to their parents only when a parent is open.
							if (localName.compareTo(TAG_SLIDELINE) == 0) {
								parseState &= ~SLIDE_LINE;
								mArrayList.add(currentLine);
							} else if (localName
									.compareTo(TAG_SLIDELINE_SLIDE) == 0) {
								parseState &= ~SLIDE_LINE_ROW;
								if (currentLine != null) {
									currentLine.addRow(currentRow);
								}
							} else if (localName
									.compareTo(TAG_SLIDELINE_SLIDE_PLUGIN) == 0) {
								parseState &= ~SLIDE_LINE_ROW_PLUGIN;
								if (currentRow != null) {
									currentRow.add(currentPlugin);
								}
							}
						}

						@Override
						public void startElement(String uri, String localName,
								String name, Attributes attributes)
								throws SAXException {
							super.startElement(uri, localName, name, attributes);
							if (localName.compareTo(TAG_RESOURCE) == 0) {
								// Attributes.getValue returns null for a missing attribute, so the
								// empty-string defaults of the banner fields become null when an
								// attribute is absent.
								if (attributes.getLength() > 0) {
									// 加载抽屉需要的一些资源
									mApkVersions = attributes
											.getValue(RESOURCE_APKVERSION);
									mBannerPath = attributes
											.getValue(RESOURCE_BANNER_PATH);
									mBannerURL = attributes
											.getValue(RESOURCE_BANNER_URL);
									APP.mSlideHorLinePosition = attributes
											.getValue(RESOURCE_HORLINEPOSITION);
								}
							} else if (localName.compareTo(TAG_SLIDELINE) == 0) {
								// SLIDE_LINE;
								parseState = 0x0;
								// Clearing the state and the row and plugin references means a new
								// line starts with nothing carried over from the previous one.
								parseState |= SLIDE_LINE;
								currentLine = new SlideLine();
								currentRow = null;
								currentPlugin = null;
							} else if (localName
									.compareTo(TAG_SLIDELINE_SLIDE) == 0) {
								// SLIDE_LINE_ROW;
								parseState |= SLIDE_LINE_ROW;
								currentRow = new SlideRow(
										attributes
												.getValue(SLIDELINE_SLIDE_NAME),
										attributes
												.getValue(SLIDELINE_SLIDE_ICON_NAME),
										attributes
												.getValue(SLIDELINE_SLIDE_ICON_URL),
										attributes
												.getValue(SLIDELINE_SLIDE_URL),
										attributes
												.getValue(SLIDELINE_SLIDE_INTRODUCE),
										attributes
												.getValue(SLIDELINE_SLIDE_ID),
										attributes
												.getValue(SLIDELINE_SLIDE_BARTYPE));
							} else if (localName
									.compareTo(TAG_SLIDELINE_SLIDE_PLUGIN) == 0) {
								// SLIDE_LINE_ROW_PLUGIN;
								parseState |= SLIDE_LINE_ROW_PLUGIN;
								String hide = attributes.getValue("hide");
								currentPlugin = new SlideRowChildren();
								currentPlugin.mVersion = attributes
										.getValue("pluginVersion");
								currentPlugin.mURL = URL
										.appendURLParam(attributes
												.getValue("pluginURL"));
								currentPlugin.mShowName = attributes
										.getValue("pluginShowName");
								currentPlugin.mName = attributes
										.getValue("pluginName");
								currentPlugin.mCRC = attributes
										.getValue("pluginCRC");
								currentPlugin.mIconURL = attributes
										.getValue("iconURL");
								currentPlugin.mApplyVersion = attributes
										.getValue("applyVersion");
								// A blank hide attribute counts as 0; a non-numeric one throws,
								// and the outer catch turns that into a false result with whatever
								// was parsed so far left in the list.
								currentPlugin.isHide = StringUtils
										.isBlank(hide) ? 0
										: Integer.parseInt(hide);
								currentPlugin.mKey = attributes
										.getValue(SLIDELINE_SLIDE_ID);
								// Marks the enclosing row as holding plugins; a Plugin with no
								// open Slide has currentRow null and throws here, which ends the
								// parse with false.
								currentRow.mSlideType = 1;
							}
						}
					});
			// With the check on, mApkVersions must contain Device.APP_UPDATE_VERSION as a
			// substring; if mApkVersions is null the check passes, so only an empty list fails.
			if (skipVersionCheck) {
				isOK = !mArrayList.isEmpty();
			} else {
				isOK = (mApkVersions == null || mApkVersions
						.contains(Device.APP_UPDATE_VERSION))
						&& !mArrayList.isEmpty();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the caller's stream after a clean parse and after a
			// parse error alike.
			if (isp != null) {
				try {
					isp.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isOK;
	}

	public boolean isEmpty() {
		return mArrayList == null || mArrayList.isEmpty();
	}

}
