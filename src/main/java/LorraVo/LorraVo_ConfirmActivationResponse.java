/*
 * Holds a Boolean result and an optional nested Error, and converts them between XML, fields and
 * an Android Parcel. load reads the flag with WSHelper.getBoolean and hands the error element to
 * Error.loadFrom. fillXML always writes the result tag and adds the error node only when one is
 * set. The Parcel methods move both values in one fixed order.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_ConfirmActivationResponse extends WSObject implements Parcelable {
	
	
	private Boolean _ConfirmActivationResult;
	public Boolean getConfirmActivationResult(){
		return _ConfirmActivationResult;
	}
	public void setConfirmActivationResult(Boolean value){
		_ConfirmActivationResult = value;
	}
	
	private Error _error;
	public Error geterror(){
		return _error;
	}
	public void seterror(Error value){
		_error = value;
	}
	
	/**
	 * A null root gives null; otherwise load fills a new instance.
	 */
	public static LorraVo_ConfirmActivationResponse loadFrom(Element root) throws Exception {
		LorraVo_ConfirmActivationResponse result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_ConfirmActivationResponse();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	    setConfirmActivationResult(WSHelper.getBoolean(root,"ConfirmActivationResult",false));
	    seterror(Error.loadFrom(WSHelper.getElement(root,"error")));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:ConfirmActivationResponse");
		this.fillXML(ws, e);
		return e;
	}
	
	public void fillXML(WSHelper ws,Element e){
		// A null result is written as false.
		ws.addChild(e,"ns4:ConfirmActivationResult",Boolean.TRUE.equals(_ConfirmActivationResult) ? "true" : "false",false);
		// With no error set, the output holds only the result tag.
		if(_error != null){
			ws.addChildNode(e,"ns4:error", null, _error);
		}
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * Writes the result first, then the error; readFromParcel reads them back in this order.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_ConfirmActivationResult);
		out.writeValue(_error);
	  }
	    
	  void readFromParcel(Parcel in) {
		_ConfirmActivationResult = (Boolean)in.readValue(null);
		_error = (Error)in.readValue(null);
	  }
	  
	  /**
	   * Restores an instance by filling an empty one through readFromParcel.
	   */
	  public static final Parcelable.Creator<LorraVo_ConfirmActivationResponse> CREATOR = new Parcelable.Creator<LorraVo_ConfirmActivationResponse>() {
				public LorraVo_ConfirmActivationResponse createFromParcel(Parcel in) {
					LorraVo_ConfirmActivationResponse tmp = new LorraVo_ConfirmActivationResponse();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_ConfirmActivationResponse[] newArray(int size) {
					return new LorraVo_ConfirmActivationResponse[size];
				}
			};
}
