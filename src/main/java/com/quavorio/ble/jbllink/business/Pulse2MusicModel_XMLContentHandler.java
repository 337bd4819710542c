/*
 * A SAX handler that builds one Pulse2MusicModel per Release element. It takes the md5 and ID
 * attributes and the trimmed element text as musicUrl. The list is created in startDocument, so
 * the getter returns null before parsing begins.
 */
package com.quavorio.ble.jbllink.business;

import com.quavorio.ble.jbllink.models.Pulse2MusicModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Pulse2MusicModel_XMLContentHandler extends DefaultHandler
{
	private ArrayList<Pulse2MusicModel> pulse2MusicList = null;	
	private Pulse2MusicModel currentModel;	
	private String tagName = null;
	private StringBuilder releaseText = new StringBuilder();
	
	public ArrayList<Pulse2MusicModel> getPulse2MusicModelList()
	{
		return pulse2MusicList;
	}
	
	public void startDocument() throws SAXException
	{
		super.startDocument();
		pulse2MusicList = new ArrayList<Pulse2MusicModel>();
	}
	
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException
	{
		// Falls back to qName when localName is empty, which happens when the parser is not
		// namespace-aware.
		if ("Release".equals(localName.isEmpty() ? qName : localName))
		{
			currentModel = new Pulse2MusicModel();
			currentModel.md5 = attributes.getValue("md5");
			currentModel.ID = attributes.getValue("ID");
			// Resetting here keeps the previous Release's text from leaking into this one.
			releaseText.setLength(0);
		}
		
		tagName = localName.isEmpty() ? qName : localName;
		super.startElement(namespaceURI, localName, qName, attributes);
	}
	
	
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// The parser may deliver text in several chunks, so the chunks are appended. tagName is
		// null after any end tag, so text between elements is ignored.
		if (tagName != null)
		{
			String value = new String(ch, start, length);
			 
			if (tagName.equals("Release"))
			{
				// Drops only chunks that are exactly a newline. Other surrounding whitespace is
				// removed by the trim in endElement.
				if (!value.equals("\n"))
				{
					// The text of a Release element is the music download URL
					releaseText.append(value);
				}
			}
		}
	}
	
	
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		if ("Release".equals(localName.isEmpty() ? qName : localName))
		{
			String url = releaseText.toString().trim();
			// An empty Release still adds a model, but its musicUrl is left unset.
			if (!url.isEmpty())
			{
				currentModel.musicUrl = url;
			}
			pulse2MusicList.add(currentModel);
			currentModel = null;
		}
		 
		tagName = null;
		super.endElement(namespaceURI, localName, qName);
	}
}
