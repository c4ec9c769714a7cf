/*
 * Holds no data: it stands for an empty ns4:TestSecurity element, and its XML and Parcel methods
 * read and write nothing.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_TestSecurity extends WSObject implements Parcelable {
	
	
	/**
	 * A null root gives null; any other element gives an empty instance.
	 */
	public static LorraVo_TestSecurity loadFrom(Element root) throws Exception {
		LorraVo_TestSecurity result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_TestSecurity();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:TestSecurity");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * Adds no children, so toXMLElement returns an empty element.
	 */
	public void fillXML(WSHelper ws,Element e){
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * Writes nothing, matching readFromParcel, which reads nothing.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
	  }
	    
	  void readFromParcel(Parcel in) {
	  }
	  
	  /**
	   * Creates an empty instance; there is no state to restore.
	   */
	  public static final Parcelable.Creator<LorraVo_TestSecurity> CREATOR = new Parcelable.Creator<LorraVo_TestSecurity>() {
				public LorraVo_TestSecurity createFromParcel(Parcel in) {
					LorraVo_TestSecurity tmp = new LorraVo_TestSecurity();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_TestSecurity[] newArray(int size) {
					return new LorraVo_TestSecurity[size];
				}
			};
}
