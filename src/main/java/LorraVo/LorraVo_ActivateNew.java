/*
 * Wraps one nested ActivationParams value for XML and Parcel transfer. loadFrom reads it from the
 * activationParams child element, and fillXML writes it back as a nested ns4 node. The Parcel
 * methods carry it as a single value.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class LorraVo_ActivateNew extends WSObject implements Parcelable {
	
	
	private ActivationParams _activationParams;
	public ActivationParams getactivationParams(){
		return _activationParams;
	}
	public void setactivationParams(ActivationParams value){
		_activationParams = value;
	}
	
	/**
	 * A null root gives null; otherwise a new instance is filled by load.
	 */
	public static LorraVo_ActivateNew loadFrom(Element root) throws Exception {
		LorraVo_ActivateNew result = null;
		if(root== null){
			return result;
		}
		result = new LorraVo_ActivateNew();
		result.load(root);
		return result;
	}

	/**
	 * The child element is handed to ActivationParams.loadFrom, which does the nested parsing.
	 */
	protected void load(Element root) throws Exception {
	    setactivationParams(ActivationParams.loadFrom(WSHelper.getElement(root,"activationParams")));
	}
	
	public Element toXMLElement(WSHelper ws,Element root){
		Element e = ws.createElement("ns4:ActivateNew");
		this.fillXML(ws, e);
		return e;
	}
	
	/**
	 * A null value adds no child element, so the output is then an empty ns4:ActivateNew.
	 */
	public void fillXML(WSHelper ws,Element e){
		if(_activationParams != null){
			ws.addChildNode(e,"ns4:activationParams", null, _activationParams);
		}
	}
	
	 @Override
	  public int describeContents() {
	      return 0;
	  }

	  /**
	   * The single value written here is the one value readFromParcel reads back.
	   */
	  @Override
	  public void writeToParcel(Parcel out, int flags) {
		out.writeValue(_activationParams);
	  }
	    
	  void readFromParcel(Parcel in) {
		_activationParams = (ActivationParams)in.readValue(null);
	  }
	  
	  public static final Parcelable.Creator<LorraVo_ActivateNew> CREATOR = new Parcelable.Creator<LorraVo_ActivateNew>() {
				public LorraVo_ActivateNew createFromParcel(Parcel in) {
					LorraVo_ActivateNew tmp = new LorraVo_ActivateNew();
					tmp.readFromParcel(in);
					return tmp;
				}

				public LorraVo_ActivateNew[] newArray(int size) {
					return new LorraVo_ActivateNew[size];
				}
			};
}
