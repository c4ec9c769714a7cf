/*
 * Carries one result string between a parsed XML element, its field and an Android Parcel.
 * loadFrom fills a new instance through load, and fillXML writes the string under
 * ns4:TestPfWsSdkConnectionResult. The Parcel methods carry it as a single value.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_TestPfWsSdkConnectionResponse extends WSObject implements Parcelable {
	
	
	private String _TestPfWsSdkConnectionResult;
	public String getTestPfWsSdkConnectionResult(){
		return _TestPfWsSdkConnectionResult;
	}
	public void setTestPfWsSdkConnectionResult(String value){
		_TestPfWsSdkConnectionResult = value;
	}
	
	/**
	 * Returns null for a null root; otherwise returns a new instance filled by load, whose
	 * exceptions reach the caller.
	 */
	public static LorraVo_TestPfWsSdkConnectionResponse loadFrom(Element root) throws Exception {
		LorraVo_TestPfWsSdkConnectionResponse result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_TestPfWsSdkConnectionResponse();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	    setTestPfWsSdkConnectionResult(WSHelper.getString(root,"TestPfWsSdkConnectionResult",false));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:TestPfWsSdkConnectionResponse");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * String.valueOf turns a null result into the text "null", so the result tag is always added.
	 */
	public void fillXML(WSHelper ws,Element e){
		ws.addChild(e,"ns4:TestPfWsSdkConnectionResult",String.valueOf(_TestPfWsSdkConnectionResult),false);
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * Writes the single value that readFromParcel reads back with readValue.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_TestPfWsSdkConnectionResult);
	  }
	    
	  void readFromParcel(Parcel in) {
		_TestPfWsSdkConnectionResult = (String)in.readValue(null);
	  }
	  
	  /**
	   * Creates an empty instance and fills it through readFromParcel.
	   */
	  public static final Parcelable.Creator<LorraVo_TestPfWsSdkConnectionResponse> CREATOR = new Parcelable.Creator<LorraVo_TestPfWsSdkConnectionResponse>() {
				public LorraVo_TestPfWsSdkConnectionResponse createFromParcel(Parcel in) {
					LorraVo_TestPfWsSdkConnectionResponse tmp = new LorraVo_TestPfWsSdkConnectionResponse();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_TestPfWsSdkConnectionResponse[] newArray(int size) {
					return new LorraVo_TestPfWsSdkConnectionResponse[size];
				}
			};
}
