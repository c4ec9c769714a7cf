/*
 * Carries one result string between a parsed XML element, its field and an Android Parcel. load
 * reads it from the TestSecurityResult child, and fillXML writes it back under the ns4 tag. The
 * Parcel methods carry it as one value.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_TestSecurityResponse extends WSObject implements Parcelable {
	
	
	private String _TestSecurityResult;
	public String getTestSecurityResult(){
		return _TestSecurityResult;
	}
	public void setTestSecurityResult(String value){
		_TestSecurityResult = value;
	}
	
	/**
	 * A null root gives null rather than an empty instance.
	 */
	public static LorraVo_TestSecurityResponse loadFrom(Element root) throws Exception {
		LorraVo_TestSecurityResponse result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_TestSecurityResponse();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	    setTestSecurityResult(WSHelper.getString(root,"TestSecurityResult",false));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:TestSecurityResponse");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * A null result becomes the text "null" through String.valueOf, so the tag is always written.
	 */
	public void fillXML(WSHelper ws,Element e){
		ws.addChild(e,"ns4:TestSecurityResult",String.valueOf(_TestSecurityResult),false);
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * readFromParcel reads this one value back from the same position.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_TestSecurityResult);
	  }
	    
	  void readFromParcel(Parcel in) {
		_TestSecurityResult = (String)in.readValue(null);
	  }
	  
	  /**
	   * Builds an empty instance and fills it from the Parcel.
	   */
	  public static final Parcelable.Creator<LorraVo_TestSecurityResponse> CREATOR = new Parcelable.Creator<LorraVo_TestSecurityResponse>() {
				public LorraVo_TestSecurityResponse createFromParcel(Parcel in) {
					LorraVo_TestSecurityResponse tmp = new LorraVo_TestSecurityResponse();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_TestSecurityResponse[] newArray(int size) {
					return new LorraVo_TestSecurityResponse[size];
				}
			};
}
