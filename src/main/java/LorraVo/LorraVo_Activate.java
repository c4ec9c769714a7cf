/*
 * Carries an activation code, a device token and a device name between a parsed XML element, its
 * own fields and an Android Parcel. loadFrom fills a new instance through load, and toXMLElement
 * and fillXML write the fields back as ns4 children. writeToParcel and CREATOR move the same three
 * fields through a Parcel in one fixed order.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_Activate extends WSObject implements Parcelable {
	
	
	private String _activationCode;
	public String getactivationCode(){
		return _activationCode;
	}
	public void setactivationCode(String value){
		_activationCode = value;
	}
	
	private String _deviceToken;
	public String getdeviceToken(){
		return _deviceToken;
	}
	public void setdeviceToken(String value){
		_deviceToken = value;
	}
	
	private String _deviceName;
	public String getdeviceName(){
		return _deviceName;
	}
	public void setdeviceName(String value){
		_deviceName = value;
	}
	
	/**
	 * A null root gives null; otherwise load fills a fresh instance, and any exception it throws
	 * reaches the caller.
	 */
	public static LorraVo_Activate loadFrom(Element root) throws Exception {
		LorraVo_Activate result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_Activate();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	    setactivationCode(WSHelper.getString(root,"activationCode",false));
	    setdeviceToken(WSHelper.getString(root,"deviceToken",false));
	    setdeviceName(WSHelper.getString(root,"deviceName",false));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:Activate");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * String.valueOf writes a null field as the text "null", so all three tags are always added.
	 */
	public void fillXML(WSHelper ws,Element e){
		ws.addChild(e,"ns4:activationCode",String.valueOf(_activationCode),false);
		ws.addChild(e,"ns4:deviceToken",String.valueOf(_deviceToken),false);
		ws.addChild(e,"ns4:deviceName",String.valueOf(_deviceName),false);
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * readFromParcel must read the fields in this same order, so both methods have to change
	   * together.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_activationCode);
		out.writeValue(_deviceToken);
		out.writeValue(_deviceName);
	  }
	    
	  void readFromParcel(Parcel in) {
		_activationCode = (String)in.readValue(null);
		_deviceToken = (String)in.readValue(null);
		_deviceName = (String)in.readValue(null);
	  }
	  
	  /**
	   * Restores an instance by filling an empty one through readFromParcel.
	   */
	  public static final Parcelable.Creator<LorraVo_Activate> CREATOR = new Parcelable.Creator<LorraVo_Activate>() {
				public LorraVo_Activate createFromParcel(Parcel in) {
					LorraVo_Activate tmp = new LorraVo_Activate();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_Activate[] newArray(int size) {
					return new LorraVo_Activate[size];
				}
			};
}
