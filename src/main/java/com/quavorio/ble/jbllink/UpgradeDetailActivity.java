/*
 * Fetches a device-specific news XML and shows the entry that matches the UI language. onCreate
 * shows a spinner, then loadNews picks a URL from the connected device's PID on a worker thread,
 * downloads and parses it, and posts the entry list to updateHandler. The handler closes the
 * spinner and fills the title and list from the first entry whose language starts with the current
 * language code. A missing device, a failed request or a checked parse error ends in an empty or
 * partial list, so the spinner is still dismissed.
 */
package com.quavorio.ble.jbllink;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.ble.jbllink.models.UpgradeContentModel;
import com.quavorio.ble.jbllink.models.UpgradeModel;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpgradeDetailActivity extends BaseActivity {

	TextView titleView;
	ListView listView;

	ProgressDialog progressDialog;

	private String charge3NewsUrl = "https://storage.vendor.example/News/Charge3/news_Charge3.xml";
	private String flip3NewsUrl = "https://storage.vendor.example/News/Flip3/news_Flip3.xml";
	private String pulse2NewsUrl = "https://storage.vendor.example/News/Pulse2/news_Pulse2.xml";
	private String extremeNewsUrl = "https://storage.vendor.example/News/Extreme/news_Extreme.xml";
	
	private String charge3TestNewsUrl = "https://storage.vendor.example/Testing/News/Charge3/news_Test_Charge3.xml"; 	
	private String flip3TestNewsUrl = "https://storage.vendor.example/Testing/News/Flip3/news_Test_Flip3.xml";	
	private String pulse2TestNewsUrl = "https://storage.vendor.example/Testing/News/Pulse2/news_Test_Pulse2.xml";	
	private String extremeTestNewsUrl = "https://storage.vendor.example/Testing/News/Extreme/news_Test_Extreme.xml";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_updetail);
		initView();
		
		loadNews();
	}

	/**
	 * Returns null when no main device or device info is known. The checks run in order and a
	 * later match overwrites an earlier one, so a PID that passes several checks gets the last
	 * matching URL, with Charge taking precedence. A PID that matches none of them yields null.
	 */
	private String resolveNewsUrl() {

		if (MainActivity.mainDeviceModel == null
				|| MainActivity.mainDeviceModel.devInfo == null) {
			return null;
		}

		selectedFlipUrl = flip3NewsUrl;
		selectedPulseUrl = pulse2NewsUrl;
		selectedExtremeUrl = extremeNewsUrl;
		// The Charge URL comes from DeviceImages2, given the PID in lowercase hex; for example,
		// PID 31 is passed as "1f".
		selectedChargeUrl = DeviceImages2.urlFor(Integer.toHexString(MainActivity.mainDeviceModel.devInfo.PID));

		String newsUrl = null;

		if (MyUIHelper.isPulse2Device(MainActivity.mainDeviceModel.devInfo.PID)) {
			newsUrl = selectedPulseUrl;
		}

		if (MyUIHelper.isFlipDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
			newsUrl = selectedFlipUrl;
		}

		if (MyUIHelper.isXtremeDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
			newsUrl = selectedExtremeUrl;
		}
		
		if (MyUIHelper.isChargeDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
			newsUrl = selectedChargeUrl;
		}

		return newsUrl;
	}

	/**
	 * Returns the response body stream only for HTTP 200. Any other status shuts down the client's
	 * connections and returns null, and an IOException is printed and also yields null. The caller
	 * receives the returned stream and closes it.
	 */
	public static InputStream openNewsStream(String urlStr) {

		InputStream dataStream = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpclient.execute(request);

			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				dataStream = entity.getContent();
			} else {
				httpclient.getConnectionManager().shutdown();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return dataStream;
	}

	private String currentLanguage() 
	{
		String currentLanguage = getResources().getConfiguration().locale.getLanguage();
		return currentLanguage;
	}

	private void loadNews() {

		new Thread() {

			@Override
			public void run() {

				String url = resolveNewsUrl();

				// Even with no URL, an empty list is posted so that the handler dismisses the
				// spinner.
				if (url == null) {
					updateHandler.sendMessage(updateHandler.obtainMessage(0, new ArrayList<UpgradeModel>()));
					return;
				}

				InputStream dataStream = openNewsStream(url);
				// parseNews accepts null and returns an empty list, so a failed request needs no
				// separate branch here.
				ArrayList<UpgradeModel> entries = (ArrayList<UpgradeModel>) parseNews(dataStream);

				if (dataStream != null) {
					try {
						dataStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Message msg = new Message();
				msg.what = 0;
				msg.obj = entries;

				updateHandler.sendMessage(msg);

			}

		}.start();
	}

	private void showProgress() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(true);
		progressDialog.show();

	}

	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {

				// Depends on initView having called showProgress before loadNews started, so the
				// dialog exists by the time this runs.
				progressDialog.cancel();

				ArrayList<UpgradeModel> entries = (ArrayList<UpgradeModel>) msg.obj;
				showNewsFor(entries, currentLanguage(), listView, titleView);

			}
		};
	};
	/**
	 * Each element child of the root becomes one entry. Inside it, language, title and content
	 * elements are matched by name, ignoring case. Each element child of content adds one point
	 * taken from its first child's value; children with no child node are skipped. Non-element
	 * nodes, such as whitespace text, are ignored at every level.
	 */
	private List<UpgradeModel> parseNews(InputStream in) {

		List<UpgradeModel> messages = new ArrayList<UpgradeModel>();

		// no stream when the download failed
		if (in == null) {
			return messages;
		}

		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(in);

			Element docEl = doc.getDocumentElement();

			NodeList nList = docEl.getChildNodes();

			for (int s = 0; s < nList.getLength(); s++) {

				Node nNode = nList.item(s);

				if (nNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				NodeList props = nNode.getChildNodes();
				UpgradeModel entry = new UpgradeModel();

				for (int i = 0; i < props.getLength(); i++) {

					UpgradeContentModel content;
					Node prop;

					prop = props.item(i);

					if (prop.getNodeType() == Node.ELEMENT_NODE) {

						String name = prop.getNodeName();

						if (name.equalsIgnoreCase("language")) {

							entry.language = prop.getChildNodes().item(0).getNodeValue();
						}

						if (name.equalsIgnoreCase("title")) {

							entry.title = prop.getChildNodes().item(0).getNodeValue();
						}

						if (name.equalsIgnoreCase("content")) {

							int contentCount = prop.getChildNodes().getLength();

							for (int k = 0; k < contentCount; k++) {

								Node node0 = prop.getChildNodes().item(k);

								if (node0.getNodeType() == Node.ELEMENT_NODE) {

									node0.getNodeName();
									content = new UpgradeContentModel();
									Node node1 = node0.getChildNodes().item(0);

									if (node1 != null) {

										content.point = node1.getNodeValue();

										entry.content.add(content);
									}
								}
							}
						}
					}
				}
				messages.add(entry);
			}

		} catch (RuntimeException e) {
			// Runtime errors are printed and rethrown, which ends the worker thread without
			// posting a message. Other errors are printed and the entries parsed so far are
			// returned.
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messages;
	}

	private void initView() {

		titleView = (TextView)findViewById(R.id.tvTitle);
		listView = (ListView)findViewById(R.id.listView);
		
		showProgress();
	}

	/**
	 * Only the first matching entry is shown; for example, with language "en", an entry marked
	 * "en_US" matches through startsWith. With no match, the title and list stay as they are.
	 */
	private void showNewsFor(ArrayList<UpgradeModel> entries, String currentLanguage, ListView listView, TextView titleView) {

		for (int i = 0; i < entries.size(); i++) {

			if (entries.get(i).language.startsWith(currentLanguage)) {

				titleView.setText(entries.get(i).title);
				List<UpgradeContentModel> articles = entries.get(i).content;
				NewsAdapter adapter = new NewsAdapter(this, articles);
				listView.setAdapter(adapter);
				break;
			}
		}
	}
	/**
	 * Filled in by resolveNewsUrl on each call; only the chosen one becomes the news URL.
	 */
	private String selectedPulseUrl;
	private String selectedFlipUrl;
	private String selectedExtremeUrl;
	private String selectedChargeUrl;
}
