/*
 * Carries a single confirmation code string between a parsed XML element, its field and an Android
 * Parcel. loadFrom fills a new instance through load, and fillXML writes the code under an ns4
 * tag. The Parcel methods carry it as one value.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_ConfirmActivation extends WSObject implements Parcelable {
	
	
	private String _confirmationCode;
	public String getconfirmationCode(){
		return _confirmationCode;
	}
	public void setconfirmationCode(String value){
		_confirmationCode = value;
	}
	
	/**
	 * A null root gives null instead of an empty instance.
	 */
	public static LorraVo_ConfirmActivation loadFrom(Element root) throws Exception {
		LorraVo_ConfirmActivation result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_ConfirmActivation();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	    setconfirmationCode(WSHelper.getString(root,"confirmationCode",false));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:ConfirmActivation");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * A null code is written as the text "null" by String.valueOf, so the tag is always present.
	 */
	public void fillXML(WSHelper ws,Element e){
		ws.addChild(e,"ns4:confirmationCode",String.valueOf(_confirmationCode),false);
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_confirmationCode);
	  }
	    
	  void readFromParcel(Parcel in) {
		_confirmationCode = (String)in.readValue(null);
	  }
	  
	  /**
	   * Builds an empty instance and fills it from the Parcel through readFromParcel.
	   */
	  public static final Parcelable.Creator<LorraVo_ConfirmActivation> CREATOR = new Parcelable.Creator<LorraVo_ConfirmActivation>() {
				public LorraVo_ConfirmActivation createFromParcel(Parcel in) {
					LorraVo_ConfirmActivation tmp = new LorraVo_ConfirmActivation();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_ConfirmActivation[] newArray(int size) {
					return new LorraVo_ConfirmActivation[size];
				}
			};
}
