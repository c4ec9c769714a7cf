/*
 * Holds a reply made of a Boolean result, a nested ActivationInfo and a nested Error, and converts
 * it between XML, fields and an Android Parcel. load reads the boolean with WSHelper.getBoolean
 * and hands the two child elements to the nested types' own loadFrom methods. fillXML always
 * writes the result tag but adds the nested nodes only when they are set. The Parcel methods carry
 * the three values in one order.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_ActivateNewResponse extends WSObject implements Parcelable {
	
	
	private Boolean _ActivateNewResult;
	public Boolean getActivateNewResult(){
		return _ActivateNewResult;
	}
	public void setActivateNewResult(Boolean value){
		_ActivateNewResult = value;
	}
	
	private ActivationInfo _activationInfo;
	public ActivationInfo getactivationInfo(){
		return _activationInfo;
	}
	public void setactivationInfo(ActivationInfo value){
		_activationInfo = value;
	}
	
	private Error _error;
	public Error geterror(){
		return _error;
	}
	public void seterror(Error value){
		_error = value;
	}
	
	/**
	 * A null root gives null; otherwise a new instance is filled by load, and its exceptions pass
	 * to the caller.
	 */
	public static LorraVo_ActivateNewResponse loadFrom(Element root) throws Exception {
		LorraVo_ActivateNewResponse result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_ActivateNewResponse();
		result.load(root);
		return result;
	}

	/**
	 * The two nested elements are parsed by ActivationInfo.loadFrom and Error.loadFrom rather than
	 * here.
	 */
	protected void load(Element root) throws Exception {
	    setActivateNewResult(WSHelper.getBoolean(root,"ActivateNewResult",false));
	    setactivationInfo(ActivationInfo.loadFrom(WSHelper.getElement(root,"activationInfo")));
	    seterror(Error.loadFrom(WSHelper.getElement(root,"error")));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:ActivateNewResponse");
		this.fillXML(ws, e);
		return e;
	}
	
	public void fillXML(WSHelper ws,Element e){
		// A null _ActivateNewResult is written as false.
		ws.addChild(e,"ns4:ActivateNewResult",Boolean.TRUE.equals(_ActivateNewResult) ? "true" : "false",false);
		if(_activationInfo != null){
			ws.addChildNode(e,"ns4:activationInfo", null, _activationInfo);
		}
		// Null nested values are left out, so a reply without an error has no ns4:error child.
		if(_error != null){
			ws.addChildNode(e,"ns4:error", null, _error);
		}
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * readFromParcel reads result, info and error back in this same order.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_ActivateNewResult);
		out.writeValue(_activationInfo);
		out.writeValue(_error);
	  }
	    
	  void readFromParcel(Parcel in) {
		_ActivateNewResult = (Boolean)in.readValue(null);
		_activationInfo = (ActivationInfo)in.readValue(null);
		_error = (Error)in.readValue(null);
	  }
	  
	  public static final Parcelable.Creator<LorraVo_ActivateNewResponse> CREATOR = new Parcelable.Creator<LorraVo_ActivateNewResponse>() {
				public LorraVo_ActivateNewResponse createFromParcel(Parcel in) {
					LorraVo_ActivateNewResponse tmp = new LorraVo_ActivateNewResponse();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_ActivateNewResponse[] newArray(int size) {
					return new LorraVo_ActivateNewResponse[size];
				}
			};
}
