/*
 * Talks to an ad server over HTTP on background threads: it fetches an ad order (JSON or plain
 * text) into the shared SpaceAds config, fetches single ads as XML and turns them into pages of
 * the ad's view, and reports clicks. requestAd starts a request thread only when none is running
 * or the running one began ten seconds or more ago, and queues the rest; doRequestAd clears the
 * busy state and starts the next queued ad when it ends. Page images load on their own threads and
 * refresh the view when they arrive. Every URL is built from SpaceAds.instance, so its activity
 * and config must exist before any call.
 */
package rennetec.ads.rennetec;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rennetec.ads.SpaceAds;
import rennetec.ads.extras.ConfirmDialog;

public class AdCom 
{
	/**
	 * Ads waiting while another request runs; read and changed only under the instance lock, in
	 * requestAd and in the synchronized block at the end of doRequestAd.
	 */
	protected List<RennetecAd> adQueue = new ArrayList<RennetecAd>();
	/**
	 * Set by requestAd when a request thread starts, cleared by doRequestAd when it ends.
	 */
	private boolean isRequestingAd;
	/**
	 * Start time of the running request, compared against the ten-second limit in requestAd.
	 */
	private long requestAdStartedAt;
	/**
	 * The ad the running request fills; getRequestAdStr reads its paid flag and createAdViewItem
	 * binds animators and image threads to its view. Null between requests.
	 */
	private RennetecAd rennetecAd;
	/**
	 * Last ad that loaded successfully; static, and its adId goes into the next ad request.
	 */
	private static RennetecAd lastAd;
	
	private static AdCom instance;
	protected HttpClient client;
	private static String testServer = "http://192.168.2.120:17777/cbb";
	
	/**
	 * SpaceAds.live picks the production server; otherwise the value given to setTestServer is
	 * used.
	 */
	private static String getServerName()
	{
		return SpaceAds.live ? "http://www.adserver.example" : testServer;
	}
	
	/**
	 * Has an effect only while SpaceAds.live is false, since getServerName ignores it otherwise.
	 */
	public static void setTestServer( String domain )
	{
		testServer = domain;
	}
	
	public static AdCom getInstance()
	{
		if ( instance == null ) instance = new AdCom();
		return instance;
	}
	
	public AdCom()
	{
		// Connect timeout 3 s and read timeout 5 s; both clients below are built from these
		// params.
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		client = new DefaultHttpClient(params);
		// the ad order and the ad requests run on threads of their own: one connection each
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, client.getConnectionManager().getSchemeRegistry()), params);
	}	
	
	/**
	 * Live: 1000 * 60 * 60 = 3,600,000 ms, one hour; otherwise 5000 ms.
	 */
	public static long getUpdateInterval()
	{
		if ( SpaceAds.live ) return  1000 * 60 * 60; else return 5000; 
	}
	
	/**
	 * Example: last update stored at T in live mode gives true once now exceeds T + 3,600,000. A
	 * stored time of 0 gives true at any realistic clock value.
	 */
	public static boolean isAdOrderOutdated()
	{
		long updateInterval = getUpdateInterval();
		return System.currentTimeMillis() > SpaceAds.instance.config.getLastAdOrderUpdate() + updateInterval;
	}	
	
	/**
	 * The callback runs on the calling thread when the order is fresh, but on the update thread
	 * after the request when it is outdated, so callers cannot rely on either thread.
	 */
	public void updateAdOrderIfOutdated( Runnable onFinishedRunnable )
	{
		if ( isAdOrderOutdated() )
		{
			updateAdOrder( onFinishedRunnable );
		}
		else
		{
			onFinishedRunnable.run();
		}
	}
	
	/**
	 * Starts a request regardless of the order's age.
	 */
	public void updateAdOrder( Runnable onFinishedRunnable )
	{
		new UpdateAdOrderThread( onFinishedRunnable ).start();
	}
	
	/**
	 * Checks if an ad is already requested and - if yes it adds the passed ad to the queue and performs the request when the current
	 * request is completed.
	 * 
	 * @param ad the ad to request
	 * @return true if the request was started immediately, false if the ad was queued
	 */
	public synchronized boolean requestAd( RennetecAd ad )
	{
		boolean requestStarted = true;
		
		// if an ad is already requested and was requested within the last ten seconds
		//  then add the passed one to a queue
		if ( isRequestingAd && System.currentTimeMillis() - requestAdStartedAt < 10000 )
		{
			adQueue.add( ad );
			requestStarted = false;
		}
		else
		{
			// Reached when idle or when the running request began at least 10 s ago; rennetecAd is
			// set before the thread starts because doRequestAd reads it.
			isRequestingAd = true;
			requestAdStartedAt = System.currentTimeMillis();
			rennetecAd = ad;
			// The request runs off the caller's thread, so requestAd returns at once.
			new Thread( new Runnable() 
			{
				@Override
				public void run()
				{
					doRequestAd();
				}
			}).start();
		}
		return requestStarted;
	}
	
	private void doUpdateAdOrder( Runnable onFinishedRunnable )
	{
		long secondsSinceLastAdOrderUpdate;
		// A stored time of 0 means no update yet and is sent as -1.
		if ( SpaceAds.instance.config.getLastAdOrderUpdate() > 0 )
		{
			// Example: last update 90,500 ms ago gives 90 seconds; integer division drops the
			// rest.
			secondsSinceLastAdOrderUpdate = (System.currentTimeMillis() - SpaceAds.instance.config.getLastAdOrderUpdate()) / 1000;
		}
		else
		{
			secondsSinceLastAdOrderUpdate = -1;
		}
		String packageName = SpaceAds.instance.activity.getPackageName();
		final String str = 
				getServerName() + "/" + "ads?" +
					SpaceAdConstants.PARAM_ACTION + "=" + SpaceAdConstants.V_ACTION_ORDER + "&" +
					SpaceAdConstants.PARAM_PACKAGE_NAME + "=" + packageName + "&" +
					SpaceAdConstants.PARAM_PUBLISHER + "=" + SpaceAds.instance.config.getPublisher() + "&" +
					SpaceAdConstants.PARAM_SDK_INT + "=" + Build.VERSION.SDK_INT + "&" + 
					SpaceAdConstants.PARAM_SPACE_AD_VERSION + "=" + SpaceAds.VERSION + "&" +
					SpaceAdConstants.PARAM_APP_VERSION + "=" + SpaceAds.instance.appVersion + "&" +
					SpaceAdConstants.PARAM_ADORDER_COUNT + "=" + SpaceAds.instance.config.getAdOrderCount() + "&" +
					SpaceAdConstants.PARAM_SECONDS_SINCE_LAST_ADORDER_UPDATE + "=" + secondsSinceLastAdOrderUpdate + "&" +
					SpaceAdConstants.PARAM_LOCAL_COUNT + "=" + SpaceAds.instance.config.getLocalCount() + "&" +
					SpaceAdConstants.PARAM_UPDATE_INTERVAL + "=" + getUpdateInterval();
		try
		{
			// Null when execute failed; then nothing is stored and only the callback runs.
			HttpResponse response = getServerResponse( str );
			if ( response != null && response.getEntity() != null ) 
			{
				// The whole body is read and its stream closed before the status check, so the
				// stream is closed whether or not the status is OK.
				InputStreamReader isr = new InputStreamReader(response.getEntity().getContent());
				StringBuilder sb = new StringBuilder();
				BufferedReader bf = new BufferedReader(isr);
				String content;
				try
				{
					while ((content = bf.readLine()) != null)
					{
						sb.append( content + "\n" );
					}
				}
				finally
				{
					bf.close();
				}
				// an error page is no ad order
				if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) throw new IOException( "ad order: " + response.getStatusLine() );
				
				// Three outcomes: JSON with an order string stores order and extras; JSON without
				// it leaves adOrder null; non-JSON text becomes the order unless it starts with
				// "{".
				boolean isJson = false;
				JSONObject json = null;
				try
				{
					json = new JSONObject( sb.toString() );
					isJson = true;
				}
				catch ( JSONException e )
				{
					isJson = false;
				}
				
				String adOrder = null;
				if ( json != null )
				{
					try
					{
						// getString throws when the key is missing, so adOrder stays null and
						// extras are not stored, while isJson stays true from the parse.
						adOrder = json.getString( SpaceAdConstants.EXTRAS_JSON_ORDER_STR );
						if ( adOrder != null )
						{
							SpaceAds.instance.config.setExtras( json );
							isJson = true;
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				if ( !isJson )
				{
					// A trimmed plain-text body is the order; text starting with "{" that failed
					// JSON parsing is dropped instead.
					adOrder = sb.toString().trim();
					if ( adOrder.startsWith( "{" ) )
					{
						adOrder = null;
					}
				}
				if ( adOrder != null )
				{
					// Order, timestamp and apply happen only when an order arrived; the new
					// timestamp restarts the outdated check.
					SpaceAds.instance.config.setAdOrder( adOrder );
					SpaceAds.instance.config.setLastAdOrderUpdate( System.currentTimeMillis() );
					SpaceAds.instance.config.applyAdOrder();
				}
				
				// Incremented on every OK response, with or without an order; save below runs only
				// on the JSON path.
				SpaceAds.instance.config.setAdOrderCount(SpaceAds.instance.config.getAdOrderCount()+1);
				
				if ( isJson )
				{
					// The optional dialog block shows a confirm dialog only for an id that
					// isConfirmDialogIdExisting reports as unknown.
					if ( json.has( SpaceAdConstants.EXTRAS_JSON_XTRAD ) )
					{
						JSONObject xtrad = json.getJSONObject( SpaceAdConstants.EXTRAS_JSON_XTRAD ) ;
						String mode = xtrad.getString( SpaceAdConstants.EXTRAS_JSON_XTRAD_TYPE );
						if ( mode.equals( SpaceAdConstants.EXTRAS_JSON_XTRAD_TYPE_DIALOG ) )
						{
							String id = xtrad.getString( SpaceAdConstants.EXTRAS_JSON_XTRAD_ID ) ;
							if ( !SpaceAds.instance.config.isConfirmDialogIdExisting( id ) )
							{
								String title = xtrad.getString( SpaceAdConstants.EXTRAS_JSON_XTRAD_TITLE ) ;
								String text = xtrad.getString( SpaceAdConstants.EXTRAS_JSON_XTRAD_TEXT ) ;
								String uri = xtrad.getString( SpaceAdConstants.EXTRAS_JSON_XTRAD_URI ) ;
								Drawable icon = null;
								if ( xtrad.has( SpaceAdConstants.EXTRAS_JSON_XTRAD_IMAGE ) )
								{ 
									String imgUrl = xtrad.getString( SpaceAdConstants.EXTRAS_JSON_XTRAD_IMAGE ) ;
									new LoadDrawableThread( imgUrl ) 
									{
										@Override
										public void onLoad( Drawable drawable )
										{
										}
									};
								}
								
								ConfirmDialog.show( id, title, text, uri, icon );
							}
						}
					}
					
					// The listener can receive a null adOrder when the JSON had no order string.
					if ( SpaceAds.instance.getAdListenerMore() != null )
					{
						SpaceAds.instance.getAdListenerMore().onUpdateAdOrder( adOrder, json );
					}
					SpaceAds.instance.config.save();
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		// Reached on every path, success or any caught failure, on the update thread.
		if ( onFinishedRunnable != null )
		{
			onFinishedRunnable.run();
		}
	}
	
	public String getRequestAdStr()
	{
		int type = RennetecAdEngine.getAdType();
		return getRequestAdStr( type );
	}
	
	/**
	 * Builds the ad request URL; the optional parameters below are added only when their values
	 * exist.
	 */
	public String getRequestAdStr( int type )
	{
		String packageName = SpaceAds.instance.activity.getPackageName();
		String str = 
				getServerName() + "/" + "ads?" + 
					SpaceAdConstants.PARAM_PACKAGE_NAME + "=" + packageName + "&" +
					SpaceAdConstants.PARAM_PUBLISHER + "=" + SpaceAds.instance.config.getPublisher() + "&" +
					SpaceAdConstants.PARAM_DEVICE + "=" + URLEncoder.encode(Build.MODEL) + "&" +
					SpaceAdConstants.PARAM_SDK_INT + "=" + Build.VERSION.SDK_INT + "&" + 
					SpaceAdConstants.PARAM_SPACE_AD_VERSION + "=" + SpaceAds.VERSION + "&" +
					SpaceAdConstants.PARAM_AD_TYPE + "=" + type + "&" +
					SpaceAdConstants.PARAM_APP_VERSION + "=" + SpaceAds.instance.appVersion + "&" +
					SpaceAdConstants.PARAM_LOCAL_COUNT + "=" + SpaceAds.instance.config.getLocalCount();
		// The last request id is the one doRequestAd stored from the response's request-id
		// attribute.
		if ( SpaceAds.instance.config.getLastAdId() != null )
		{
			str += "&" + SpaceAdConstants.PARAM_LAST_ADREQUEST_ID + "=" + SpaceAds.instance.config.getLastAdId();
		}
		if ( lastAd != null )
		{	
			str += "&" + SpaceAdConstants.PARAM_LAST_AD_ID + "=" + lastAd.adId;
		}
		
		// Reads rennetecAd, so the paid-only flag is added only while a request for a paid ad is
		// in progress.
		if ( rennetecAd != null && rennetecAd.paid )
		{
			str += "&" + SpaceAdConstants.PARAM_PAID_ONLY + "=1";
		}
		return str;
	}
	
	private void doRequestAd()
	{
		// Uses the rennetecAd that requestAd set before starting this thread.
		String str = getRequestAdStr();
		boolean success = false;
		try
		{
			// A null response makes getEntity throw; the outer Exception catch then ends in
			// fail().
			HttpResponse response = getServerResponse( str );
			Document doc = null;
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not expand entity references from the server response
				factory.setExpandEntityReferences( false );
				// The body is parsed before the status check, so a non-XML error page fails as
				// SAXException and an XML one as IOException.
				doc = factory.newDocumentBuilder().parse(response.getEntity().getContent());
				// an error page is no ad
				if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) throw new IOException( "ad: " + response.getStatusLine() );
				// Counted for each OK response before its content is read.
				SpaceAds.instance.config.setLocalCount(SpaceAds.instance.config.getLocalCount()+1);
				// Old pages are removed so the view holds only this response's pages.
				rennetecAd.rennetecAdView.clearItems();
				// The root element is taken as the document's first child; its attributes carry
				// request id, type and ad id.
				Node aAdNode = doc.getFirstChild();
				// read attributes
				NamedNodeMap nmapAAd = aAdNode.getAttributes();
				for ( int iAAdAttribute=0; iAAdAttribute<nmapAAd.getLength(); iAAdAttribute++ )
				{
					Node aAdAttribute = nmapAAd.item( iAAdAttribute );
					if ( aAdAttribute.getNodeName().equals( SpaceAdConstants.A_AD_REQUEST_ID ) )
					{
						rennetecAd.adRequestId  = aAdAttribute.getTextContent();
						SpaceAds.instance.config.setLastAdId( rennetecAd.adRequestId );
					}
					else if ( aAdAttribute.getNodeName().equals( SpaceAdConstants.A_AD_TYPE ) )
					{
						int serverAdType;
						try
						{
							// A non-numeric type attribute sets adType to -1.
							serverAdType = Integer.parseInt( aAdAttribute.getTextContent() );
						}
						catch ( NumberFormatException ex )
						{
							serverAdType = -1;
						}
						rennetecAd.adType = serverAdType;
					}
					else if ( aAdAttribute.getNodeName().equals( SpaceAdConstants.A_AD_ID ) )
					{
						rennetecAd.adId  = aAdAttribute.getTextContent();
					}
				}
				// read pages
				for ( int iPage=0; iPage<aAdNode.getChildNodes().getLength(); iPage++ )
				{
					// Only page elements become items; other children such as whitespace text are
					// skipped, and createAdViewItem returns null for pages without a URL.
					Node pageNode = aAdNode.getChildNodes().item( iPage );
					if ( pageNode.getNodeName().equals( SpaceAdConstants.E_PAGE ) )
					{
						RennetecAdViewItem item = createAdViewItem( pageNode );
						if ( item != null ) rennetecAd.rennetecAdView.addItem( item );
					}
				}
				success = true;
			}
			catch ( SAXException e )
			{
				e.printStackTrace();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			catch ( ParserConfigurationException e )
			{
				e.printStackTrace();
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		// success is set only after the whole document was read without an exception.
		if ( success )
		{
			rennetecAd.success();
			lastAd = rennetecAd;
		}
		else
		{
			rennetecAd.fail();
		}
		// The view refreshes on both paths; postInvalidate is the call that works from this
		// background thread.
		rennetecAd.rennetecAdView.updateUI();
		rennetecAd.rennetecAdView.postInvalidate();
		// Under the same lock as requestAd: the busy state is cleared first, so the reentrant
		// requestAd call starts a new thread for the oldest queued ad.
		synchronized ( this )
		{
			rennetecAd = null;
			isRequestingAd = false;
			
			if ( adQueue.size() > 0 ) 
			{
				RennetecAd nextAd = adQueue.get( 0 );
				adQueue.remove( nextAd );
				requestAd( nextAd );
			}
		}
	}

	/**
	 * Returns null instead of throwing when execute fails; callers either check for null or let
	 * the null access fall into their catch.
	 */
	private HttpResponse getServerResponse( String str ) throws ClientProtocolException, IOException
	{
		HttpGet httpGet = new HttpGet( str );	// one request per call: calls come from several threads
		// Example: language "en" and country "US" give "en-US"; an empty country gives "en-".
		httpGet.addHeader( "Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() );
		HttpResponse response = null;
		try
		{
			response = client.execute(httpGet);
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Builds one page from the children of a page element; image loads start here and fill the
	 * item later, possibly after it was added to the view.
	 */
	private RennetecAdViewItem createAdViewItem( Node pageNode )
	{
		RennetecAdViewItem item = new RennetecAdViewItem();
		for ( int iPageElem=0; iPageElem<pageNode.getChildNodes().getLength(); iPageElem++ )
		{
			Node node = pageNode.getChildNodes().item( iPageElem );
			if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_URL ) )
			{
				item.setUrl( node.getTextContent() );
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_BACKGROUND ) )
			{
				
				SpaceAdLoadDrawableThread t = new SpaceAdLoadDrawableThread( node.getTextContent(), item, false, rennetecAd );
				t.start();
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_BG_COLOR ) )
			{
				item.setColorBackground( getColor( node ) );
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_BG_COLOR2 ) )
			{
				item.setColorBackground2( getColor( node ) );
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_DURATION ) )
			{
				// Seconds, default 15; "20" gives 20,000 ms, and non-numeric text keeps 15,000 ms.
				int duration = 15;
				try
				{
					duration = Integer.parseInt( node.getTextContent() );
				}
				catch ( NumberFormatException ex ) {}
				item.setSleepTime( duration * 1000 );
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_ICON ) )
			{
				SpaceAdLoadDrawableThread t = new SpaceAdLoadDrawableThread( node.getTextContent(), item, true, rennetecAd );
				t.start();
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_TEXT1 ) )
			{
				item.setText1( node.getTextContent() );
				NamedNodeMap nmap = node.getAttributes();
				for ( int iAttr=0; iAttr<nmap.getLength(); iAttr++ )
				{
					Node attrNode = nmap.item( iAttr );
					if ( attrNode.getNodeName().equals( SpaceAdConstants.A_PAGE_TEXT_COLOR ) )
					{
						item.setColorText1( getColor( attrNode ) );
					}
				}
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_TEXT2 ) )
			{
				item.setText2( node.getTextContent() );
				NamedNodeMap nmap = node.getAttributes();
				for ( int iAttr=0; iAttr<nmap.getLength(); iAttr++ )
				{
					Node attrNode = nmap.item( iAttr );
					if ( attrNode.getNodeName().equals( SpaceAdConstants.A_PAGE_TEXT_COLOR ) )
					{
						item.setColorText2( getColor( attrNode ) );
					}
				}
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_TEXT_CLICK ) )
			{
				item.setTextClick( node.getTextContent() );
			}
			else if ( node.getNodeName().equals( SpaceAdConstants.E_PAGE_ANIMATOR ) )
			{
				NamedNodeMap nmap = node.getAttributes();
				// Default 1000 ms when the duration attribute is absent or not a number.
				int duration = 1000;
				for ( int iAttr=0; iAttr<nmap.getLength(); iAttr++ )
				{
					Node attrNode = nmap.item( iAttr );
					if ( attrNode.getNodeName().equals( SpaceAdConstants.A_PAGE_ANIMATOR_DURATION ) )
					{
						try
						{
							duration = Integer.parseInt( attrNode.getNodeValue() );
						}
						catch ( NumberFormatException ex ) {}
					}
				}
				
				// An unknown animator type leaves item.animator unset.
				String type = node.getTextContent();
				if ( type != null )
				{
					if ( type.equals( SpaceAdConstants.V_ANIMATOR_TRANSLATE_TOP ) )
					{
						RennetecAdViewAnimatorTranslate a = new RennetecAdViewAnimatorTranslate( rennetecAd.rennetecAdView );
						a.direction = RennetecAdViewAnimatorTranslate.TOP;
						a.duration = duration;
						item.animator = a;
					}
					else if ( type.equals( SpaceAdConstants.V_ANIMATOR_TRANSLATE_BOTTOM ) )
					{
						RennetecAdViewAnimatorTranslate a = new RennetecAdViewAnimatorTranslate( rennetecAd.rennetecAdView );
						a.direction = RennetecAdViewAnimatorTranslate.BOTTOM;
						a.duration = duration;
						item.animator = a;
					}
					else if ( type.equals( SpaceAdConstants.V_ANIMATOR_TRANSLATE_LEFT ) )
					{
						RennetecAdViewAnimatorTranslate a = new RennetecAdViewAnimatorTranslate( rennetecAd.rennetecAdView );
						a.direction = RennetecAdViewAnimatorTranslate.LEFT;
						a.duration = duration;
						item.animator = a;
					}
					else if ( type.equals( SpaceAdConstants.V_ANIMATOR_TRANSLATE_RIGHT ) )
					{
						RennetecAdViewAnimatorTranslate a = new RennetecAdViewAnimatorTranslate( rennetecAd.rennetecAdView );
						a.direction = RennetecAdViewAnimatorTranslate.RIGHT;
						a.duration = duration;
						item.animator = a;
					}
					else if ( type.equals( SpaceAdConstants.V_ANIMATOR_FOLD ) )
					{
						RennetecAdViewAnimatorFold a = new RennetecAdViewAnimatorFold( rennetecAd.rennetecAdView );
						a.duration = duration;
						item.animator = a;
					}
					else if ( type.equals( SpaceAdConstants.V_ANIMATOR_FLASH ) )
					{
						RennetecAdViewAnimatorFlash a = new RennetecAdViewAnimatorFlash( rennetecAd.rennetecAdView );
						a.duration = duration;
						item.animator = a;
					}
					else if ( type.equals( SpaceAdConstants.V_ANIMATOR_GROW ) )
					{
						RennetecAdViewAnimatorGrow a = new RennetecAdViewAnimatorGrow( rennetecAd.rennetecAdView );
						a.duration = duration;
						item.animator = a;
					}
				}
			}
		}
		
		// a page without url is not valid
		if ( item.getUrl() == null )
		{
			item = null;
		}
		return item;
	}
	
	/**
	 * Reads hex RGB text. Example: "FF0000" parses to 0x00FF0000, becomes 0xFFFF0000 after the
	 * alpha is added; text that is not hex or does not fit an int gives 0.
	 */
	private int getColor( Node node )
	{
		int i = 0;
		try
		{	
			i = Integer.parseInt( node.getTextContent(), 16 );
		}
		catch ( NumberFormatException ex )
		{
			ex.printStackTrace();
		}
		// adds a fully opaque alpha channel to non-zero colors
		if ( i != 0 ) i = i + 0xFF000000;
		return i;
	}
	
	/**
	 * Blocks the calling thread on the network; any failure logs and returns null.
	 */
	public static Drawable loadExternalBitmapAsDrawable( String urlString )
	{
    	Drawable res;
    	try 
    	{
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
			try
			{
				res = Drawable.createFromStream( in, "ad" );
			}
			finally
			{
				in.close();
			}
		} 
    	catch ( Exception e ) 
    	{
			e.printStackTrace();
			res = null;
		}
		return res;
	}
	
	/**
	 * True when any network reported by ConnectivityManager is in state CONNECTED; false when the
	 * service or list is missing.
	 */
	public boolean isNetworkAvailable()
	{
		boolean res = false;
		ConnectivityManager connectivity = (ConnectivityManager) SpaceAds.instance.activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( connectivity != null ) 
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
			{
				for (int i = 0; i < info.length; i++) 
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED) 
					{
						res = true;
						break;
					}
				}
			}

		}
		return res;
	}
	
	/*
	 * Thread that loads an image from the web
	 */
	private static abstract class LoadDrawableThread extends Thread
	{
		/**
		 * Rewritten in run when relative.
		 */
		private String url;
		protected Object[] userObjects;
		
		public LoadDrawableThread( String url, Object ... userObjects )
		{
			this.url = url;
			this.userObjects = userObjects;
		}
		
		@Override
		public void run() 
		{
			Drawable drawable;
			// Example: "img/a.png" becomes server + "/img/a.png"; anything starting with "http",
			// including "https", is used unchanged.
			if ( !url.startsWith( "http" ) )
			{
				url = getServerName() + "/" + url;
			}
			drawable = loadExternalBitmapAsDrawable( url );
			// Called on the loading thread, with null when loading failed.
			onLoad( drawable );
		}

		/**
		 * The method that is called on the loading thread when the image was loaded.
		 */
		public abstract void onLoad( Drawable drawable );
	}
	
	/**
	 * Sends the loaded image to the item's icon or background and refreshes the view of the ad
	 * captured at construction, which stays valid after rennetecAd is reset.
	 */
	private static class SpaceAdLoadDrawableThread extends LoadDrawableThread
	{
		private RennetecAdViewItem item;
		private boolean isIconNotBackground;
		private RennetecAd ad;
		
		public SpaceAdLoadDrawableThread( String url, RennetecAdViewItem item, boolean isIconNotBackground, RennetecAd ad )
		{
			super( url );
			this.item = item;
			this.isIconNotBackground = isIconNotBackground;
			this.ad = ad;
		}
		
		@Override
		public void onLoad( Drawable drawable )
		{
			if ( isIconNotBackground )
			{
				item.setDrawableIcon( drawable );
			}
			else
			{
				item.setDrawableBackground( drawable );
			}
			ad.rennetecAdView.updateUI();
			ad.rennetecAdView.postInvalidate();
		}
	}
	
	/**
	 * Reads a URL's whole body as text, lines joined by "\n" with no trailing newline.
	 */
	public static class SimpleCommunicator
	{
		public static String talk( String url ) throws MalformedURLException, IOException
		{
			URL u = new URL( url );
			return talk( u );
		}
		
		private static String talk( URL url ) throws IOException 
		{
			URLConnection con = url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(
							con.getInputStream()));
			String line;
			StringBuilder sb = new StringBuilder();
			boolean firstLine = true;
			try
			{
				while ((line = br.readLine()) != null) 
				{
					if ( !firstLine ) sb.append( "\n" );
					else firstLine = false;
					sb.append( line );
				}
			}
			finally
			{
				br.close();
			}
			return sb.toString();
		}
	}
	
	// reports the click on the ad to the server on a background thread
	public void click( RennetecAd ad )
	{
		new ClickThread( ad ).start();
	}
	
	/**
	 * Sends the ad's request id and the view's current page index; the response is ignored and
	 * failures are only logged.
	 */
	private void doClick( RennetecAd ad )
	{
		String url = getServerName() + 
				"/adclick?id=" + ad.adRequestId + "&p=" + ad.rennetecAdView.itemIndex;
		try 
		{
			SimpleCommunicator.talk( url );
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs doUpdateAdOrder so the HTTP request stays off the caller's thread.
	 */
	private class UpdateAdOrderThread extends Thread
	{
		private Runnable onFinishedRunnable;
		
		public UpdateAdOrderThread( Runnable onFinishedRunnable )
		{
			this.onFinishedRunnable = onFinishedRunnable;
		}
		
		@Override
		public void run() 
		{
			doUpdateAdOrder( onFinishedRunnable );
		}
	}
	
	/**
	 * Runs doClick off the caller's thread.
	 */
	private class ClickThread extends Thread
	{
		private RennetecAd ad;
		
		public ClickThread( RennetecAd ad )
		{
			this.ad = ad;
		}
		
		@Override
		public void run()
		{
			doClick( ad );
		}
	}
}
