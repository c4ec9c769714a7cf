/*
 * Calls five operations of a SOAP service and hands their results straight back to the caller.
 * Each operation method follows the same steps: buildSoapRequest with the operation's action URI,
 * a WSHelper over the request document, an operation wrapper object turned into req.method,
 * getSoapResponse to send it, and the matching response type's loadFrom applied to the first child
 * of the response body. getNamespaces and appendNamespaces declare the same four prefixes, once as
 * envelope text and once as attributes, so a prefix added to one must be added to the other. No
 * exception is caught, so network or parsing failures reach the caller.
 */
package LorraVo;

import com.neurospeech.wsclient.SoapRequest;
import com.neurospeech.wsclient.SoapResponse;
import com.neurospeech.wsclient.SoapWebService;
import com.neurospeech.wsclient.WSHelper;

import org.w3c.dom.Element;

	public class LorraVo extends SoapWebService {
		
		public LorraVo() {
			// The same relative endpoint as LorraVoAsync, and it needs a base address in the same
			// way.
			setUrl( "/LorraVo.asmx" );
		} 

		@Override
		protected String getNamespaces(){
			// The ns4 prefix declared here is the one the operation and data elements use in their
			// names, such as ns4:Error.
			return " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n" +
			" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n" +
			" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n" +
			" xmlns:ns4=\"http://www.melvevia.com/LorraVo\" \r\n";
		}

		@Override
		protected void appendNamespaces(Element e){
			
			// The same four prefixes as getNamespaces, set here as attributes on the given
			// element; change both lists together.
			e.setAttribute("xmlns:xsi" , "http://www.w3.org/2001/XMLSchema-instance" );
			e.setAttribute("xmlns:xsd" , "http://www.w3.org/2001/XMLSchema" );
			e.setAttribute("xmlns:soap" , "http://schemas.xmlsoap.org/soap/envelope/" );
			e.setAttribute("xmlns:ns4" , "http://www.melvevia.com/LorraVo" );
		}

		public String TestSecurity(
		) throws Exception
		 {
        SoapRequest req
            = buildSoapRequest("http://www.melvevia.com/LorraVo/TestSecurity");
        WSHelper ws = new WSHelper(req.document);
        

                LorraVo_TestSecurity ____method = new LorraVo_TestSecurity();
            
        // No setter is called on this wrapper, unlike Activate and ConfirmActivation, so it goes
        // into the request just as it was constructed.
        req.method = ____method.toXMLElement( ws, req.root );
        SoapResponse sr = getSoapResponse(req);
        
        // The response element is taken to be the first child node of the body; the cast assumes
        // that no text or comment node comes before it.
        LorraVo_TestSecurityResponse __response 
                    = LorraVo_TestSecurityResponse.loadFrom( 
            (Element) sr.body.getFirstChild());
            // Only the single string inside the response is handed back, not the response object.
            return __response.getTestSecurityResult();
        
		}

		public String TestPfWsSdkConnection(
		) throws Exception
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
            return __response.getTestPfWsSdkConnectionResult();
        
		}

		public LorraVo_ActivateResponse Activate(
		String activationCode,		String deviceToken,		String deviceName) throws Exception
		 {
        SoapRequest req
            = buildSoapRequest("http://www.melvevia.com/LorraVo/Activate");
        WSHelper ws = new WSHelper(req.document);
        

                LorraVo_Activate ____method = new LorraVo_Activate();
            
            ____method.setactivationCode(activationCode);
        
            ____method.setdeviceToken(deviceToken);
        
            ____method.setdeviceName(deviceName);
        
        req.method = ____method.toXMLElement( ws, req.root );
        SoapResponse sr = getSoapResponse(req);
        
        LorraVo_ActivateResponse __response 
                    = LorraVo_ActivateResponse.loadFrom( 
            (Element) sr.body.getFirstChild());
            // Activate returns the whole parsed response, leaving the caller to read its fields.
            return __response;
        
		}

		public LorraVo_ActivateNewResponse ActivateNew(
		ActivationParams activationParams) throws Exception
		 {
        SoapRequest req
            = buildSoapRequest("http://www.melvevia.com/LorraVo/ActivateNew");
        WSHelper ws = new WSHelper(req.document);
        

                LorraVo_ActivateNew ____method = new LorraVo_ActivateNew();
            
            // The parameter object is passed by reference, so it is serialized with whatever
            // values it holds when toXMLElement runs below.
            ____method.setactivationParams(activationParams);
        
        req.method = ____method.toXMLElement( ws, req.root );
        SoapResponse sr = getSoapResponse(req);
        
        LorraVo_ActivateNewResponse __response 
                    = LorraVo_ActivateNewResponse.loadFrom( 
            (Element) sr.body.getFirstChild());
            return __response;
        
		}

		public LorraVo_ConfirmActivationResponse ConfirmActivation(
		String confirmationCode) throws Exception
		 {
        SoapRequest req
            = buildSoapRequest("http://www.melvevia.com/LorraVo/ConfirmActivation");
        WSHelper ws = new WSHelper(req.document);
        

                LorraVo_ConfirmActivation ____method = new LorraVo_ConfirmActivation();
            
            // The confirmation code is the only value this operation sends.
            ____method.setconfirmationCode(confirmationCode);
        
        req.method = ____method.toXMLElement( ws, req.root );
        SoapResponse sr = getSoapResponse(req);
        
        LorraVo_ConfirmActivationResponse __response 
                    = LorraVo_ConfirmActivationResponse.loadFrom( 
            (Element) sr.body.getFirstChild());
            return __response;
        
		}

	}
