/*
 * Parses a VAST 2 ad document into the fields read by the getters: the chosen media file or
 * non-linear resource, the click-through URL, sizes and tracking URLs. parseFromString builds a
 * DOM and hands it to parseDocument, which reads it with XPath; parseFromUri fetches XML over HTTP
 * and feeds the response into parseFromString. When the document is a Wrapper with a VASTAdTagURI,
 * parseDocument fetches and parses the wrapped URL on this same object. Tracker URLs therefore
 * collect across every level in one shared map, and the listener is held back until a level that
 * follows no wrapper. callTracker then sends GET requests for one tracker key.
 */
package de.taltevia.scinstreamsdk.model;

import de.taltevia.scinstreamsdk.utils.SCInstreamSDKhttp;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKlog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCInstreamSDKvast2 {
	
	/**
	 * Replaced by each parsed level, so after a wrapper chain it holds the innermost document.
	 */
	private Document document;
	/**
	 * Scratch result that each XPath query in parseDocument reuses.
	 */
	private NodeList nodes;
	/**
	 * Wrapper hops still allowed; each followed wrapper takes one, so with 10 the eleventh nested
	 * wrapper fires the error trackers instead of being fetched.
	 */
	private int maxWrapper = 10;
	/**
	 * Latched by the first callTracker("error"); from then on callTracker sends nothing for any
	 * key.
	 */
	private boolean error = false;
	private String wrapper = "";
	private String media = "";
	private String click = "";
	private String resource = "";
	private int resourceWidth;
	private int resourceHeight;
	private int mediaWidth;
	private int mediaHeight;
	/**
	 * Event name to URLs; lists are appended to and never reset between levels, so a wrapper's
	 * impressions stay alongside the inline ones.
	 */
	private Map<String, ArrayList<String>> tracker = new HashMap<String, ArrayList<String>>();
	/**
	 * Set to "Wrapper" or "InLine"; if a document has neither, it keeps the value from the
	 * previous level.
	 */
	private String xmlType = "";
	private String creativeType = "";
	private String resourceType = "";
	private String mediaType = "";
	/**
	 * Both flags default to true and change only when a supported MediaFile carries the attribute.
	 */
	private boolean mediaScalable = true;
	private boolean mediaMaintainAspectRatio = true;
	/**
	 * Holds the full XML of an InLine ad that has both Linear and NonLinearAds creatives.
	 */
	private String reminder = "";
	private String xmlContent = "";
	/**
	 * When non-empty, replaces creative detection in parseDocument.
	 */
	private String forceType = "";
	
	private ParserListener parserListener;
	
	public interface ParserListener {
		public void onParseComplete();
	}
	
	/**
	 * Any exception here, such as malformed XML, means parseDocument never notifies the listener,
	 * so the catch notifies it directly.
	 */
	public void parseFromString(String XML, String forceType) {
		this.xmlContent = XML;
		this.forceType = forceType;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// External entity features are switched off where the parser supports them; if it
			// rejects them, parsing goes on without.
			try {
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// Parser does not support these features
			}
		    final DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    InputSource is = new InputSource(new StringReader(XML));
			document = builder.parse(is);
			parseDocument();
		} catch (Exception e) {
			SCInstreamSDKlog.w("parseFromString Failed");
			if(parserListener != null) {
				parserListener.onParseComplete();
			}
		}
	}
	
	public void setParserListener(ParserListener listener) {
		parserListener = listener;
	}
	
	public ParserListener getParserListener() {
		return parserListener;
	}
	
	/**
	 * Wrapped documents are parsed with an empty forceType, so each level detects its own creative
	 * type.
	 */
	public void parseFromUri(String URL) {
		SCInstreamSDKlog.i("Parsing " + URL);
		SCInstreamSDKhttp http = new SCInstreamSDKhttp();
		http.setHttpListener(new SCInstreamSDKhttp.HttpListener() {

			@Override
			public void onResponse(String response) {
				parseFromString(response, "");
			}

			@Override
			public void onError(String error) {}
			
		});
		http.get(URL);
	}
	
	/**
	 * Reads document into the fields; it needs document set, so it normally runs through
	 * parseFromString.
	 */
	public void parseDocument() {
		// Goes false only when a wrapper URL is followed, leaving the listener call to the nested
		// parse.
		boolean isComplete = true;
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Find Type tag
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/Wrapper", document, XPathConstants.NODESET);
			if(nodes.getLength() > 0) {
				xmlType = "Wrapper";
			} else {
				nodes = (NodeList) xpath.evaluate("/VAST/Ad/InLine", document, XPathConstants.NODESET);
				if(nodes.getLength() > 0) {
					xmlType = "InLine";
				}
			}
			SCInstreamSDKlog.i("VAST2 found " + xmlType);
			// Find Error tag
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Error", document, XPathConstants.NODESET);
			// The list is created once and then extended, so error URLs from every wrapper level
			// combine.
			if(!tracker.containsKey("error")) {
				tracker.put("error", new ArrayList<String>());
			}
			for(int i=0; i < nodes.getLength(); i++) {
				tracker.get("error").add(nodes.item(i).getTextContent().trim());
			}
			// Find Impression tag
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Impression", document, XPathConstants.NODESET);
			if(!tracker.containsKey("impression")) {
				tracker.put("impression", new ArrayList<String>());
			}
			for(int i=0; i < nodes.getLength(); i++) {
				tracker.get("impression").add(nodes.item(i).getTextContent().trim());
			}
			// Only InLine ads yield a creative; wrapper levels contribute trackers alone.
			if(xmlType.equals("InLine")) {
				// Find Creative tag
				if(forceType.length() > 0) {
					creativeType = forceType;
					SCInstreamSDKlog.i("VAST2 force type " + creativeType);
				} else {
					nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/Linear", document, XPathConstants.NODESET);
					// Linear wins over NonLinearAds; when both exist the whole XML is kept as
					// reminder.
					if(nodes.getLength() > 0) {
						creativeType = "Linear";
						nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
						if(nodes.getLength() > 0) {
							reminder = xmlContent;
							SCInstreamSDKlog.i("VAST2 Typ Linear with Reminder");
						} else {
							SCInstreamSDKlog.i("VAST2 Typ Linear");
						}
					} else {
						nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
						if(nodes.getLength() > 0) {
							creativeType = "NonLinearAds";
							SCInstreamSDKlog.i("VAST2 Typ NonLinear");
						}
					}
				}
				// A forced type takes part in the extraction below only if it equals "Linear" or
				// "NonLinearAds".
				if(creativeType.equals("Linear")) {
					// Find MediaFile tag
					nodes = (NodeList) xpath.evaluate(getPath()+"/MediaFiles/MediaFile", document, XPathConstants.NODESET);
					// Each supported file overwrites media, so the last one wins: for mp4, webm,
					// png the png is chosen; size and scaling values are overwritten only when
					// present, so they can come from an earlier file.
					for(int i=0; i < nodes.getLength(); i++) {
						String type = "";
						if(nodes.item(i).getAttributes().getNamedItem("type") != null) {
							type = nodes.item(i).getAttributes().getNamedItem("type").getTextContent().trim();
						}
						String kind = null;
						if(type.equals("video/mp4") || type.equals("video/mpeg")) {
							kind = "video";
						}
						if(type.equals("image/jpeg") || type.equals("image/png")) {
							kind = "image";
						}
						// Types other than mp4, mpeg, jpeg and png are skipped.
						if(kind == null) {
							continue;
						}
						if(nodes.item(i).getAttributes().getNamedItem("width") != null) {
							mediaWidth = Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("width").getTextContent().trim());
						}
						if(nodes.item(i).getAttributes().getNamedItem("height") != null) {
							mediaHeight = Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("height").getTextContent().trim());
						}
						if(nodes.item(i).getAttributes().getNamedItem("scalable") != null) {
							mediaScalable = Boolean.parseBoolean(nodes.item(i).getAttributes().getNamedItem("scalable").getTextContent().trim());
						}
						if(nodes.item(i).getAttributes().getNamedItem("maintainAspectRatio") != null) {
							mediaMaintainAspectRatio = Boolean.parseBoolean(nodes.item(i).getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
						}
						media = nodes.item(i).getTextContent().trim();
						mediaType = kind;
					}
					// With no supported file the error trackers fire, which latches error for
					// later calls.
					if(media.length() == 0) {
						SCInstreamSDKlog.w("VAST2 no supported MediaFile found!");
						callTracker("error");
					}
					// Find ClickTracking tag
					nodes = (NodeList) xpath.evaluate(getPath()+"/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
					if(!tracker.containsKey("click")) {
						tracker.put("click", new ArrayList<String>());
					}
					for(int i=0; i < nodes.getLength(); i++) {
						tracker.get("click").add(nodes.item(i).getTextContent().trim());
					}
					// Find ClickThrough tag
					nodes = (NodeList) xpath.evaluate(getPath()+"/VideoClicks/ClickThrough", document, XPathConstants.NODESET);
					// Only the first ClickThrough is used.
					if(nodes.getLength() > 0) {
						click = nodes.item(0).getTextContent().trim();
					}
				} else if(creativeType.equals("NonLinearAds")) {
					nodes = (NodeList) xpath.evaluate(getPath()+"/NonLinear", document, XPathConstants.NODESET);
					if(nodes.getLength() > 0) {
						// Both attributes are read without a null check, so a missing one throws
						// and ends in the catch, which fires the error trackers.
						resourceWidth = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("width").getTextContent().trim());
						resourceHeight = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("height").getTextContent().trim());
					}
					// Resource preference is StaticResource, then HTMLResource, then
					// IFrameResource.
					nodes = (NodeList) xpath.evaluate(getPath()+"/NonLinear/StaticResource", document, XPathConstants.NODESET);
					if(nodes.getLength() > 0) {
						resource = nodes.item(0).getTextContent().trim();
						resourceType = "StaticResource";
					} else {
						nodes = (NodeList) xpath.evaluate(getPath()+"/NonLinear/HTMLResource", document, XPathConstants.NODESET);
						if(nodes.getLength() > 0) {
							resource = nodes.item(0).getTextContent().trim();
							resourceType = "HTMLResource";
						} else {
							nodes = (NodeList) xpath.evaluate(getPath()+"/NonLinear/IFrameResource", document, XPathConstants.NODESET);
							if(nodes.getLength() > 0) {
								resource = nodes.item(0).getTextContent().trim();
								resourceType = "IFrameResource";
							}
						}
					}
					nodes = (NodeList) xpath.evaluate(getPath()+"/NonLinear/NonLinearClickThrough", document, XPathConstants.NODESET);
					if(nodes.getLength() > 0) {
						click = nodes.item(0).getTextContent().trim();
					}
				}
			}
			// Find Tracking tag
			nodes = (NodeList) xpath.evaluate(getPath()+"/TrackingEvents/Tracking", document, XPathConstants.NODESET);
			for(int i=0; i < nodes.getLength(); i++) {
				// A Tracking element without an event attribute throws here and ends the parse in
				// the catch.
				String event = nodes.item(i).getAttributes().getNamedItem("event").getTextContent().trim();
				if(!tracker.containsKey(event)) {
					tracker.put(event, new ArrayList<String>());
				}
				tracker.get(event).add(nodes.item(i).getTextContent().trim());
			}
			// Follow the wrapper; the listener is notified once the wrapped document is parsed
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", document, XPathConstants.NODESET);
			if(nodes.getLength() > 0) {
				// While hops remain, the URL is fetched and parsed into this same object;
				// otherwise the error trackers fire and the listener is notified now.
				if(maxWrapper > 0) {
					wrapper = nodes.item(0).getTextContent().trim();
					maxWrapper--;
					isComplete = false;
					parseFromUri(wrapper);
				} else {
					callTracker("error");
				}
			}
		} catch (Exception e) {
			SCInstreamSDKlog.w("parseDocument Failed");
			callTracker("error");
		}
		if(parserListener != null && isComplete) {
			parserListener.onParseComplete();
		}
	}
	
	/**
	 * Base path of the current creative; it uses xmlType and creativeType as they stand when
	 * called, so it belongs after both are set.
	 */
	private String getPath() {
		return "/VAST/Ad/"+xmlType+"/Creatives/Creative/"+creativeType;
	}
	
	public String getMediaFile() {
		return media;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public String getClickThrough() {
		return click;
	}
	
	public String getResource() {
		return resource;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	public int getResourceWidth() {
		return resourceWidth;
	}
	
	public int getResourceHeight() {
		return resourceHeight;
	}
	
	public int getMediaWidth() {
		return mediaWidth;
	}
	
	public int getMediaHeight() {
		return mediaHeight;
	}
	
	public boolean isMediaScalable() {
		return mediaScalable;
	}
	
	public boolean isMediaMaintainAspectRatio() {
		return mediaMaintainAspectRatio;
	}
	
	/**
	 * Unknown keys are ignored; for "error" the latch is set before sending, so error URLs go out
	 * at most once, and each URL gets its own HTTP object.
	 */
	public void callTracker(String type) {
		if(tracker.containsKey(type) && !error) {
			SCInstreamSDKlog.d("callTracker " + type);
			if("error".equals(type)) error = true;
			ArrayList<String> toCall = tracker.get(type);
			for(int i=0; i<toCall.size(); i++) {
				SCInstreamSDKhttp http = new SCInstreamSDKhttp();
				http.get(toCall.get(i));
			}
		}
	}
	
	/**
	 * Removing the key makes repeat calls no-ops; it is removed even when the error latch stopped
	 * the sending.
	 */
	public void callTrackerAndDelete(String type) {
		if(tracker.containsKey(type)) {
			callTracker(type);
			tracker.remove(type);
		}
	}
	
	/**
	 * Returns the stored list itself, or null for an unknown key.
	 */
	public ArrayList<String> getTracker(String type) {
		return (tracker.containsKey(type)) ? tracker.get(type) : null;
	}
	
	/**
	 * Empty unless the InLine ad had both Linear and NonLinearAds creatives.
	 */
	public String getReminder() {
		return reminder;
	}
	
}
