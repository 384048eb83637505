/*
 * Charges a card through the Spreedly API in up to three HTTPS calls, reading endpoint and
 * credential settings from the XML configuration given to setConfiguration.
 * authorizeAndCaptureAsynchronous picks the environment currently in use and builds an HTTP Basic
 * credential. It reuses a gateway token kept in a properties file, or gets one from
 * addPaymentGateway and appends it to that file. submitPaymentForm then posts the card fields to
 * get a payment-method token. processPayment posts a purchase using both tokens and returns the
 * parsed response.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essential.utils.AddPaymentGatewayResponseHandler;
import com.garlevel.essential.utils.ProcessPaymentResponseHandler;
import com.garlevel.essentials.payments.interfaces.PaymentGateway;
import com.garlevel.essentials.payments.transactions.resources.concrete.CardInformation;
import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentDetail;
import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentGatewayResponse;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.ProxyAuthenticator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpreedlyPaymentGateway implements PaymentGateway{
	private APICallContext apiCallContext;
	/**
	 * Must be set before authorizeAndCaptureAsynchronous, which reads it before anything else.
	 */
	private Configuration configuration;
	
	public APICallContext getAPICallContext() throws Exception {
		return apiCallContext;
	}

	public void setAPICallContext(APICallContext apiCallContext) throws Exception {
		this.apiCallContext=apiCallContext;
	}
	
	public String getSolutionVersion() throws Exception {
		return null;
	}

	public String getAbstractionName() throws Exception {
		return null;
	}

	public String getIdentifier() throws Exception {
		return null;
	}
	
	@Override
	public PaymentGatewayResponse authorizeAndCaptureAsynchronous(
			PaymentDetail paymentDetail, CardInformation cardInformation)
					throws Exception {

        
		// The currentlyUsed attribute of the Environments element names the Environment child that
		// holds the keys; where several nodes match, item(0) takes the first.
		String xPath = "./*/Environments";
		
		Node environmentsToBeUsed = this.configuration.searchObjectGraph(xPath, this.configuration.getConfigurationXmlText()).item(0);
		String currentEnvironment =  ((Element)environmentsToBeUsed).getAttribute("currentlyUsed");
		
		//now get particular node that needs to be used.
		xPath = "./Environment[@name='"+currentEnvironment+"']";
		
		//now we have the node that has all keys for this particular environment. that is required for spreedly.
		//Now get all keys required for this environment.
		Node spreedlyEnvironmentNode = this.configuration.searchObjectGraph(xPath, (Element) environmentsToBeUsed).item(0);

		//now get url ...
		xPath="./Key[@name = 'url']";
		// Each setting is the trimmed text of the Key child with that name attribute inside the
		// chosen environment. For example, <Key name="url"> value </Key> yields "value".
		String url = this.configuration.searchObjectGraph(xPath, (Element) spreedlyEnvironmentNode).item(0).getTextContent().trim();
		
		//now get environmentKey
		xPath="./Key[@name = 'environmentKey']";
		String environmentKey = this.configuration.searchObjectGraph(xPath, (Element) spreedlyEnvironmentNode).item(0).getTextContent().trim();
		
		//now get accessSecret
		xPath="./Key[@name = 'accessSecret']";
		String accessSecret = this.configuration.searchObjectGraph(xPath, (Element) spreedlyEnvironmentNode).item(0).getTextContent().trim();
		
		//now get gatewayType
		xPath="./Key[@name = 'gatewayType']";
		String gatewayType = this.configuration.searchObjectGraph(xPath, (Element) spreedlyEnvironmentNode).item(0).getTextContent().trim();
				
		
		// This instance is replaced by processPayment's result before the method returns.
		PaymentGatewayResponse paymentGatewayResponse = new PaymentGatewayResponse();
		
		String gatewayToken = null;
		InputStream inputStream = null;
		try
		{
			// the working-directory file that a new token is saved to, else the bundled one
			File savedTokenFile = new File("spreedly_payment.properties");
			inputStream = savedTokenFile.isFile() ? new FileInputStream(savedTokenFile) : this.getClass().getClassLoader().getResourceAsStream("spreedly_payment.properties");
			
			if (inputStream != null) 
			{
				// System properties act as defaults, so gateway-token also resolves from a JVM
				// system property of that name when the file lacks the key.
				Properties properties = new Properties(System.getProperties());
				properties.load(inputStream);
				gatewayToken = properties.getProperty("gateway-token");
				// Logs only whether a token was found, never the token itself.
				LogMe.logMe(1, "gateway token loaded: "+(gatewayToken != null));
			} 
		}
		catch(Exception e)
		{
			// A failed read is logged and swallowed; the token stays null, so a new gateway is
			// requested below.
			LogMe.logMe(4, e);
			e.printStackTrace();
		}
		finally
		{
			if(inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		}
		
		// The HTTP Basic credential is environmentKey:accessSecret in Base64, encoded from the
		// platform default charset bytes; for example, "k:s" becomes "azpz".
		String authorizationToken = environmentKey + ":" + accessSecret;
		authorizationToken = Base64.encodeBase64String(authorizationToken.getBytes());
		if(gatewayToken == null)
		{
			// A gateway is created remotely only when no stored token exists. The new token is
			// appended to the working-directory file so later calls read it from there instead of
			// creating another gateway.
			gatewayToken = this.addPaymentGateway(authorizationToken, gatewayType, url);	
			PrintWriter printWriter = null;
			try
			{
				// Append mode keeps earlier lines. If addPaymentGateway returned null, the file is
				// still opened but nothing is written, and the check below throws.
				printWriter = new PrintWriter(new FileWriter("spreedly_payment.properties", true));
				if(gatewayToken != null) printWriter.println("gateway-token=" + gatewayToken);
			} 
			catch (Exception e)
			{
				LogMe.logMe(4, e);
				throw e;
			}
			finally
			{
				if(printWriter != null)
				{
					printWriter.close();
				}
			}
		}
		if(gatewayToken == null)
		{
			throw new Exception("gateway-token not received");
		}
		// Each step needs the token from the one before it: the gateway token selects the purchase
		// endpoint, and the payment token names the card sent by submitPaymentForm.
		String paymentToken = this.submitPaymentForm(cardInformation, environmentKey, authorizationToken, gatewayToken);
		
		if(paymentToken == null)
		{
			throw new Exception("payment-token not received");
		}
		paymentGatewayResponse = processPayment(authorizationToken, gatewayToken, paymentToken, paymentDetail);
		
		return paymentGatewayResponse;
	}
	
	/**
	 * Posts a gateway_type XML body to the configured URL with the Basic credential. It returns
	 * the token that AddPaymentGatewayResponseHandler extracts from the reply.
	 */
	private String addPaymentGateway(String authorizationToken, String gatewayType, String url) throws Exception
	{
		URL paymentGatewayURL = null;
		String gatewayToken = null;
		HttpsURLConnection httpURLConnection = null;
		OutputStreamWriter outputStreamWriter = null;
		InputStreamReader inputStreamReader = null;
		try
		{
			//call add-payment-gateway to get gateway-token
			paymentGatewayURL = new URL(url);
			StringBuffer data = new StringBuffer();
			data.append("<gateway><gateway_type>");
			// The escaping stops configuration text from changing the element structure of the
			// request body.
			data.append(escapeXml(gatewayType));
			data.append("</gateway_type></gateway>");
			httpURLConnection = (HttpsURLConnection) paymentGatewayURL.openConnection();
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Authorization", "Basic " + authorizationToken);
			httpURLConnection.setRequestProperty("Content-Type", "text/xml");
			outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
			outputStreamWriter.write(data.toString());
			outputStreamWriter.flush();
			outputStreamWriter.close();
			// Nulling the writer after it is closed keeps the finally block from flushing a stream
			// that is already closed.
			outputStreamWriter = null;
			inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
			int num = 0;
	        StringBuilder response = new StringBuilder();
	        char[] buffer = new char[2048];
	        // The reply is read in chunks of up to 2048 chars until end of stream; only the count
	        // actually read is appended from each chunk.
	        while((num = inputStreamReader.read(buffer)) != -1)
	        {
	            response.append(buffer, 0, num);
	        }
	        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	        // With DOCTYPE declarations disallowed, a reply that carries one fails to parse
	        // instead of being processed.
	        parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        SAXParser saxParser = parserFactory.newSAXParser();
	        AddPaymentGatewayResponseHandler addPaymentGatewayResponseHandler = new AddPaymentGatewayResponseHandler();
	        saxParser.parse(new ByteArrayInputStream(response.toString().getBytes("UTF-8")), addPaymentGatewayResponseHandler);
	        gatewayToken = addPaymentGatewayResponseHandler.getToken();
		}
		catch (Exception e)
		{
			LogMe.logMe(4, e);
			throw e;
		}
		catch (Error error) 
		{
			// Errors are logged and rethrown the same way as exceptions, so both are recorded
			// before they propagate.
			LogMe.logMe(4, error);
			throw error;
		}
		finally 
		{
			try 
			{
				// The connection is dropped first and any open streams are closed after it. A
				// failure here is logged and rethrown, and it replaces any exception already
				// propagating from the try block.
				if(httpURLConnection != null)
				{
					httpURLConnection.disconnect();
				}
				if (outputStreamWriter != null) 
				{
					outputStreamWriter.flush();
					outputStreamWriter.close();
				}
				if (inputStreamReader != null)
				{
					inputStreamReader.close();
				}
				
			}
			catch (Exception exception) 
			{
				LogMe.logMe(4, exception);
				throw exception;
			}

		}
		return gatewayToken;
	}
	
	/**
	 * Sends the card fields, the environment key and the redirect target as a form-encoded POST.
	 * It pulls the payment-method token out of the reply text, or returns null when the reply has
	 * none.
	 */
	private String submitPaymentForm(CardInformation cardInformation, String environmentKey, String authorizationToken, String gatewayToken) throws Exception
	{
		StringBuffer submitPaymentURL = new StringBuffer();
		StringBuffer redirectUrlValues = new StringBuffer();
		String paymentToken = null;
		InputStreamReader reader = null;
		HttpsURLConnection httpConnection = null; 
		String redirectURL = "http://example.com/transparent_redirect_complete"; 
		redirectUrlValues.append("credit_card[first_name]");
		redirectUrlValues.append("=");
		// Each card value goes through String.valueOf before encoding, so a null field is sent as
		// the text "null".
		redirectUrlValues.append(URLEncoder.encode(String.valueOf(cardInformation.getFname()), "UTF-8"));
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("credit_card[last_name]");
		redirectUrlValues.append("=");
		redirectUrlValues.append(URLEncoder.encode(String.valueOf(cardInformation.getLname()), "UTF-8"));
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("credit_card[verification_value]");
		redirectUrlValues.append("=");
		redirectUrlValues.append(URLEncoder.encode(String.valueOf(cardInformation.getCvvNumber()), "UTF-8"));
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("credit_card[number]");
		redirectUrlValues.append("=");
		redirectUrlValues.append(URLEncoder.encode(String.valueOf(cardInformation.getCardNumber()), "UTF-8"));
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("credit_card[year]");
		redirectUrlValues.append("=");
		redirectUrlValues.append(URLEncoder.encode(String.valueOf(cardInformation.getValidTillYear()), "UTF-8"));
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("credit_card[month]");
		redirectUrlValues.append("=");
		redirectUrlValues.append(URLEncoder.encode(String.valueOf(cardInformation.getValidTillMonth()), "UTF-8"));
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("environment_key");
		redirectUrlValues.append("=");
		redirectUrlValues.append(environmentKey);
		redirectUrlValues.append("&");
		
		redirectUrlValues.append("redirect_url");
		redirectUrlValues.append("=");
		redirectUrlValues.append(redirectURL);
		
		//call payment form URL to get payment-token
		submitPaymentURL.append("https://core.spreedly.com/v1/payment_methods");
		URL targetURL = null;
		OutputStreamWriter out = null;
		try
		{
			// Proxy credentials are set up before the connection is opened.
			ProxyAuthenticator.authenticate();
			targetURL = new URL(submitPaymentURL.toString());
			httpConnection = (HttpsURLConnection) targetURL.openConnection(); 
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Authorization", "Basic " + authorizationToken);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written as UTF-8, the same charset URLEncoder used for the values above.
			out = new OutputStreamWriter(httpConnection.getOutputStream(), "UTF-8");
			out.write(redirectUrlValues.toString());
			out.flush();
			out.close();
			out = null;
			reader = new InputStreamReader(httpConnection.getInputStream());
			int num = 0;
            StringBuilder buf = new StringBuilder();
            char[] cbuf = new char[2048];
            while(-1 != (num = reader.read(cbuf)))
            {
            	buf.append(cbuf, 0, num);
            }
            String result = buf.toString();
            //the payment token sits between "token=" and the closing quote of the redirect link
            if(result.indexOf("token=") > 0)
            {
            	// For a reply containing ?token=abc">, the substring starts right after "token="
            	// and ends at the first "\">", giving abc.
            	paymentToken = result.substring(result.indexOf("token=")+"token=".length(),result.indexOf("\">"));
            }
        }   
        catch(Exception e)
        {
        	LogMe.logMe(4, e);
        	e.printStackTrace();
        	throw e;
        }
        finally
        {
        	try 
        	{
        		if(httpConnection != null)
        		{
        			httpConnection.disconnect();
        		}
        		if (out != null)
        		{
        			out.close();
        		}
        		if (reader != null) 
        		{
        			reader.close();
        		}
        		
        	} 
        	catch (Exception exception) 
        	{
        		LogMe.logMe(4, exception);
        		exception.printStackTrace();
        		throw exception;
        	}

        }
		return paymentToken;
	}
	
	/**
	 * Posts an XML transaction with amount, currency and payment token to the purchase endpoint of
	 * the gateway named by gatewayToken. It returns the PaymentGatewayResponse built by
	 * ProcessPaymentResponseHandler.
	 */
	private PaymentGatewayResponse processPayment(String authorizationToken, String gatewayToken, String paymentToken, PaymentDetail paymentDetail) throws Exception
	{
		StringBuffer processPaymentURL = new StringBuffer();
		StringBuffer data = new StringBuffer();
		HttpsURLConnection httpConnection = null;
		InputStreamReader reader = null;
		processPaymentURL.append("https://core.spreedly.com/v1/gateways/");
		// The gateway token becomes a path segment, so it decides which gateway is charged.
		processPaymentURL.append(gatewayToken);
		processPaymentURL.append("/purchase.xml");
		OutputStreamWriter out = null;
		PaymentGatewayResponse paymentGatewayResponse = null;
		URL targetURL = null;
		try
		{
			ProxyAuthenticator.authenticate();
			targetURL = new URL(processPaymentURL.toString());
			data.append("<transaction>");
			data.append("<amount>");
			// escapeXml applies String.valueOf, so a non-string amount or currency is sent as its
			// text form.
			data.append(escapeXml(paymentDetail.getAmount()));
			data.append("</amount>");
			data.append("<currency_code>");
			data.append(escapeXml(paymentDetail.getCurrency()));
			data.append("</currency_code>");
			data.append("<payment_method_token>");
			data.append(escapeXml(paymentToken));
			data.append("</payment_method_token>");
			data.append("</transaction>");
			httpConnection = (HttpsURLConnection) targetURL.openConnection();
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Authorization", "Basic " + authorizationToken);
			httpConnection.setRequestProperty("Content-Type", "text/xml");
			out = new OutputStreamWriter(httpConnection.getOutputStream());
			out.write(data.toString());
			out.flush();
			out.close();
			reader = new InputStreamReader(httpConnection.getInputStream());
			int num = 0;
            StringBuilder buf = new StringBuilder();
            char[] cbuf = new char[2048];
            while(-1 != (num = reader.read(cbuf)))
            {
            	buf.append(cbuf, 0, num);
            }
            String result = buf.toString();
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // As in addPaymentGateway, a reply with a DOCTYPE declaration fails to parse.
            parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser saxParser = parserFactory.newSAXParser();
            ProcessPaymentResponseHandler processPaymentResponseHandler = 
					new ProcessPaymentResponseHandler();
            saxParser.parse(new ByteArrayInputStream(result.getBytes("UTF-8")), processPaymentResponseHandler);
            paymentGatewayResponse = processPaymentResponseHandler.getPaymentGatewayResponse();
        } 
        catch(Exception e)
        {
        	LogMe.logMe(4, e);
        	e.printStackTrace();
        	throw e;
        }
        finally
        {
        	try 
        	{
        		// Only the connection and the reader are closed here; the writer was already
        		// closed once the body was written.
        		if(httpConnection != null)
        		{
        			httpConnection.disconnect();
        		}
        		if (reader != null) 
        		{
        			reader.close();
        		}
        		
        	} 
        	catch (Exception exception) 
        	{
        		LogMe.logMe(4, exception);
        		exception.printStackTrace();
        		throw exception;	
        	}

        }                                  
		return paymentGatewayResponse;
	}
	
	@Override
	public PaymentGatewayResponse authorizeAndCaptureSynchronous(
			PaymentDetail paymentDetail, CardInformation cardInformation)
					throws Exception {
		return null;
	}

	/**
	 * Escapes the five XML special characters so a value cannot change the element structure. For
	 * example, "A&B" becomes "A&amp;B", and null becomes "null".
	 */
	private static String escapeXml(Object value)
	{
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (char ch : text.toCharArray())
		{
			switch (ch)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	public Configuration getConfiguration() throws Exception {
		return this.configuration;
	}

	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration = configuration;
	}

}
