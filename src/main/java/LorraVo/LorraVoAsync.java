/*
 * Runs the same five SOAP operations as LorraVo without returning their results from the call.
 * Each operation has three pieces: a public method that stores its arguments in a new request
 * object and calls executeAsync, a package-private ServiceRequest subclass whose executeRequest
 * builds, sends and parses the call and stores the value in the __result field, and a public
 * ResultHandler subclass whose final onServiceResult casts __result and passes it to onResult. The
 * cast in each handler must match what its request stores: a String for the two test operations
 * and the whole response object for the other three. Both nested kinds are inner classes, so a
 * handler is created from an instance, as in service.new ActivateResultHandler() with onResult
 * overridden.
 */
package LorraVo;

import com.neurospeech.wsclient.ResultHandler;
import com.neurospeech.wsclient.ServiceRequest;
import com.neurospeech.wsclient.SoapRequest;
import com.neurospeech.wsclient.SoapResponse;
import com.neurospeech.wsclient.SoapWebService;
import com.neurospeech.wsclient.WSHelper;

import org.w3c.dom.Element;

	/**
	 * Callback-based client for the same operations as LorraVo. Each public method builds a
	 * request object and starts it with executeAsync, then hands the typed result to the matching
	 * handler.
	 */
	public class LorraVoAsync extends SoapWebService {
		
		public LorraVoAsync() {
			setUrl( "/LorraVo.asmx" );
		} 

		@Override
		protected String getNamespaces(){
			// This text and appendNamespaces below must list the same prefixes, and both must
			// match the copies in LorraVo.
			return " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n" +
			" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n" +
			" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n" +
			" xmlns:ns4=\"http://www.melvevia.com/LorraVo\" \r\n";
		}

		@Override
		protected void appendNamespaces(Element e){
			
			e.setAttribute("xmlns:xsi" , "http://www.w3.org/2001/XMLSchema-instance" );
			e.setAttribute("xmlns:xsd" , "http://www.w3.org/2001/XMLSchema" );
			e.setAttribute("xmlns:soap" , "http://schemas.xmlsoap.org/soap/envelope/" );
			e.setAttribute("xmlns:ns4" , "http://www.melvevia.com/LorraVo" );
		}

		public void TestSecurity(
		final TestSecurityResultHandler handler
		) {
			// The handler is passed to the ServiceRequest constructor; nothing is returned here,
			// so the result reaches the caller only through the handler.
			TestSecurityRequest r = new TestSecurityRequest(handler);
			r.executeAsync();
		} 

		/**
		 * onServiceResult is final, so a subclass receives the result by overriding onResult; if
		 * onResult is left alone it does nothing and the result is dropped.
		 */
		public class TestSecurityResultHandler extends ResultHandler {
			@Override
			protected final void onServiceResult() {
				// executeRequest in TestSecurityRequest stores a String in __result, which is what
				// this cast expects.
				onResult((String)__result);
			}

		protected void onResult(String result){}
		}

		class TestSecurityRequest extends ServiceRequest {

			TestSecurityRequest( TestSecurityResultHandler handler) {
				super(handler); 
			}

			/**
			 * Overrides the ServiceRequest hook; it reports through __result instead of a return
			 * value and lets any exception pass out to its caller.
			 */
			@Override
			public void executeRequest() throws Exception
			 {
	        SoapRequest req
	            = buildSoapRequest("http://www.melvevia.com/LorraVo/TestSecurity");
	        WSHelper ws = new WSHelper(req.document);
	        

	                LorraVo_TestSecurity ____method = new LorraVo_TestSecurity();
	            
	        req.method = ____method.toXMLElement( ws, req.root );
	        SoapResponse sr = getSoapResponse(req);
	        
	        LorraVo_TestSecurityResponse __response 
	                    = LorraVo_TestSecurityResponse.loadFrom( 
	            (Element) sr.body.getFirstChild());
	            // The unwrapped string becomes the value that the handler's cast reads.
	            __result =  __response.getTestSecurityResult();
	        

			}
		}
		 
		public void TestPfWsSdkConnection(
		final TestPfWsSdkConnectionResultHandler handler
		) {
			TestPfWsSdkConnectionRequest r = new TestPfWsSdkConnectionRequest(handler);
			r.executeAsync();
		} 

		public class TestPfWsSdkConnectionResultHandler extends ResultHandler {
			@Override
			protected final void onServiceResult() {
				// Pairs with TestPfWsSdkConnectionRequest, which stores the connection-test string
				// in __result.
				onResult((String)__result);
			}

		protected void onResult(String result){}
		}

		class TestPfWsSdkConnectionRequest extends ServiceRequest {

			TestPfWsSdkConnectionRequest( TestPfWsSdkConnectionResultHandler handler) {
				super(handler); 
			}

			@Override
			public void executeRequest() throws Exception
			 {
	        SoapRequest req
	            = buildSoapRequest("http://www.melvevia.com/LorraVo/TestPfWsSdkConnection");
	        WSHelper ws = new WSHelper(req.document);
	        

	                LorraVo_TestPfWsSdkConnection ____method = new LorraVo_TestPfWsSdkConnection();
	            
	        req.method = ____method.toXMLElement( ws, req.root );
	        SoapResponse sr = getSoapResponse(req);
	        
	        LorraVo_TestPfWsSdkConnectionResponse __response 
	                    = LorraVo_TestPfWsSdkConnectionResponse.loadFrom( 
	            (Element) sr.body.getFirstChild());
	            __result =  __response.getTestPfWsSdkConnectionResult();
	        

			}
		}
		 
		public void Activate(
		String activationCode,
		String deviceToken,
		String deviceName,
		final ActivateResultHandler handler
		) {
			// The three strings are captured in the request's fields now and read later by
			// executeRequest.
			ActivateRequest r = new ActivateRequest(
				activationCode,
				deviceToken,
				deviceName,
			handler);
			r.executeAsync();
		} 

		public class ActivateResultHandler extends ResultHandler {
			@Override
			protected final void onServiceResult() {
				// Unlike the test handlers, this one delivers the whole parsed response object,
				// matching what ActivateRequest stores.
				onResult((LorraVo_ActivateResponse)__result);
			}

		protected void onResult(LorraVo_ActivateResponse result){}
		}

		class ActivateRequest extends ServiceRequest {

			ActivateRequest(
				String activationCode,String deviceToken,String deviceName, ActivateResultHandler handler) {
				super(handler); 
				// The fields are set after super(handler), which must be the first statement of
				// the constructor.
				this.activationCode= activationCode;this.deviceToken= deviceToken;this.deviceName= deviceName; 
			}

			String activationCode ;
			String deviceToken ;
			String deviceName ;

			@Override
			public void executeRequest() throws Exception
			 {
	        SoapRequest req
	            = buildSoapRequest("http://www.melvevia.com/LorraVo/Activate");
	        WSHelper ws = new WSHelper(req.document);
	        

	                LorraVo_Activate ____method = new LorraVo_Activate();
	            
	            // These setters read the fields captured by the constructor, not the original
	            // method arguments.
	            ____method.setactivationCode(activationCode);
	        
	            ____method.setdeviceToken(deviceToken);
	        
	            ____method.setdeviceName(deviceName);
	        
	        req.method = ____method.toXMLElement( ws, req.root );
	        SoapResponse sr = getSoapResponse(req);
	        
	        LorraVo_ActivateResponse __response 
	                    = LorraVo_ActivateResponse.loadFrom( 
	            (Element) sr.body.getFirstChild());
	            // The full response object is stored, as the cast in ActivateResultHandler
	            // expects.
	            __result =  __response;
	        

			}
		}
		 
		public void ActivateNew(
		ActivationParams activationParams,
		final ActivateNewResultHandler handler
		) {
			ActivateNewRequest r = new ActivateNewRequest(
				activationParams,
			handler);
			r.executeAsync();
		} 

		public class ActivateNewResultHandler extends ResultHandler {
			@Override
			protected final void onServiceResult() {
				onResult((LorraVo_ActivateNewResponse)__result);
			}

		protected void onResult(LorraVo_ActivateNewResponse result){}
		}

		class ActivateNewRequest extends ServiceRequest {

			ActivateNewRequest(
				ActivationParams activationParams, ActivateNewResultHandler handler) {
				super(handler); 
				// Only the reference is kept, so any change made to the ActivationParams object
				// before executeRequest builds the request is sent along with it.
				this.activationParams= activationParams; 
			}

			ActivationParams activationParams ;

			@Override
			public void executeRequest() throws Exception
			 {
	        SoapRequest req
	            = buildSoapRequest("http://www.melvevia.com/LorraVo/ActivateNew");
	        WSHelper ws = new WSHelper(req.document);
	        

	                LorraVo_ActivateNew ____method = new LorraVo_ActivateNew();
	            
	            ____method.setactivationParams(activationParams);
	        
	        req.method = ____method.toXMLElement( ws, req.root );
	        SoapResponse sr = getSoapResponse(req);
	        
	        LorraVo_ActivateNewResponse __response 
	                    = LorraVo_ActivateNewResponse.loadFrom( 
	            (Element) sr.body.getFirstChild());
	            // Stored whole, to match the ActivateNewResponse cast in ActivateNewResultHandler.
	            __result =  __response;
	        

			}
		}
		 
		public void ConfirmActivation(
		String confirmationCode,
		final ConfirmActivationResultHandler handler
		) {
			ConfirmActivationRequest r = new ConfirmActivationRequest(
				confirmationCode,
			handler);
			r.executeAsync();
		} 

		public class ConfirmActivationResultHandler extends ResultHandler {
			@Override
			protected final void onServiceResult() {
				// The cast matches the ConfirmActivationResponse object that
				// ConfirmActivationRequest puts in __result.
				onResult((LorraVo_ConfirmActivationResponse)__result);
			}

		protected void onResult(LorraVo_ConfirmActivationResponse result){}
		}

		class ConfirmActivationRequest extends ServiceRequest {

			ConfirmActivationRequest(
				String confirmationCode, ConfirmActivationResultHandler handler) {
				super(handler); 
				this.confirmationCode= confirmationCode; 
			}

			String confirmationCode ;

			@Override
			public void executeRequest() throws Exception
			 {
	        SoapRequest req
	            = buildSoapRequest("http://www.melvevia.com/LorraVo/ConfirmActivation");
	        WSHelper ws = new WSHelper(req.document);
	        

	                LorraVo_ConfirmActivation ____method = new LorraVo_ConfirmActivation();
	            
	            // The code captured at construction is the only value set on the wrapper.
	            ____method.setconfirmationCode(confirmationCode);
	        
	        req.method = ____method.toXMLElement( ws, req.root );
	        SoapResponse sr = getSoapResponse(req);
	        
	        LorraVo_ConfirmActivationResponse __response 
	                    = LorraVo_ConfirmActivationResponse.loadFrom( 
	            (Element) sr.body.getFirstChild());
	            __result =  __response;
	        

			}
		}
		 
	}
