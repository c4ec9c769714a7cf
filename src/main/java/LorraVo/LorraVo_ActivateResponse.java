/*
 * Holds a Boolean result plus optional ActivationInfo and Error parts, and moves them between XML,
 * fields and an Android Parcel. load gets the flag through WSHelper.getBoolean and passes the info
 * and error child elements to their types' loadFrom methods. fillXML writes the result tag every
 * time and the two nested nodes only when present. The Parcel methods keep the three values in one
 * fixed order.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_ActivateResponse extends WSObject implements Parcelable {
	
	
	private Boolean _ActivateResult;
	public Boolean getActivateResult(){
		return _ActivateResult;
	}
	public void setActivateResult(Boolean value){
		_ActivateResult = value;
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
	 * Returns null for a null root; otherwise returns a new instance filled by load.
	 */
	public static LorraVo_ActivateResponse loadFrom(Element root) throws Exception {
		LorraVo_ActivateResponse result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_ActivateResponse();
		result.load(root);
		return result;
	}

	/**
	 * Nested parsing is left to ActivationInfo.loadFrom and Error.loadFrom.
	 */
	protected void load(Element root) throws Exception {
	    setActivateResult(WSHelper.getBoolean(root,"ActivateResult",false));
	    setactivationInfo(ActivationInfo.loadFrom(WSHelper.getElement(root,"activationInfo")));
	    seterror(Error.loadFrom(WSHelper.getElement(root,"error")));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:ActivateResponse");
		this.fillXML(ws, e);
		return e;
	}
	
	public void fillXML(WSHelper ws,Element e){
		// A null _ActivateResult is written as false.
		ws.addChild(e,"ns4:ActivateResult",Boolean.TRUE.equals(_ActivateResult) ? "true" : "false",false);
		if(_activationInfo != null){
			ws.addChildNode(e,"ns4:activationInfo", null, _activationInfo);
		}
		// An unset error or info adds no tag, so readers see absence rather than an empty node.
		if(_error != null){
			ws.addChildNode(e,"ns4:error", null, _error);
		}
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_ActivateResult);
		out.writeValue(_activationInfo);
		out.writeValue(_error);
	  }
	    
	  /**
	   * Must read in the order writeToParcel wrote: result, info, error.
	   */
	  void readFromParcel(Parcel in) {
		_ActivateResult = (Boolean)in.readValue(null);
		_activationInfo = (ActivationInfo)in.readValue(null);
		_error = (Error)in.readValue(null);
	  }
	  
	  public static final Parcelable.Creator<LorraVo_ActivateResponse> CREATOR = new Parcelable.Creator<LorraVo_ActivateResponse>() {
				public LorraVo_ActivateResponse createFromParcel(Parcel in) {
					LorraVo_ActivateResponse tmp = new LorraVo_ActivateResponse();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_ActivateResponse[] newArray(int size) {
					return new LorraVo_ActivateResponse[size];
				}
			};
}
