/*
 * Represents a request with no fields: it maps to an empty ns4:TestPfWsSdkConnection element,
 * reads nothing from XML and writes nothing to a Parcel.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_TestPfWsSdkConnection extends WSObject implements Parcelable {
	
	
	/**
	 * A null root gives null; any other element yields an empty instance, since load reads
	 * nothing.
	 */
	public static LorraVo_TestPfWsSdkConnection loadFrom(Element root) throws Exception {
		LorraVo_TestPfWsSdkConnection result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_TestPfWsSdkConnection();
		result.load(root);
		return result;
	}

	protected void load(Element root) throws Exception {
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:TestPfWsSdkConnection");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * No children are added, so the element from toXMLElement stays empty.
	 */
	public void fillXML(WSHelper ws,Element e){
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * Nothing is written, so readFromParcel must read nothing to keep the Parcel position in
	   * step.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
	  }
	    
	  void readFromParcel(Parcel in) {
	  }
	  
	  public static final Parcelable.Creator<LorraVo_TestPfWsSdkConnection> CREATOR = new Parcelable.Creator<LorraVo_TestPfWsSdkConnection>() {
				public LorraVo_TestPfWsSdkConnection createFromParcel(Parcel in) {
					LorraVo_TestPfWsSdkConnection tmp = new LorraVo_TestPfWsSdkConnection();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_TestPfWsSdkConnection[] newArray(int size) {
					return new LorraVo_TestPfWsSdkConnection[size];
				}
			};
}
