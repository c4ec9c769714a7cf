package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

/**
 * Request data object holding the inputs for the ActivateNew call. It is sent as an
 * ns4:ActivationParams element and can also travel through a Parcel.
 */
public class ActivationParams extends WSObject implements Parcelable  
{
	    
    /**
     * Get the ActivationCode property.
     *
     * @return Returns the ActivationCode property.
     */
    public String getActivationCode()
    {
            return _ActivationCode;
    }
    
    /** Intenal _ActivationCode **/
    
    private String _ActivationCode;

    /**
     * Set the ActivationCode property.
     *
     * @param value The value to set.
     */
    public void setActivationCode(String value)
    {
            _ActivationCode = value;
    }
	    
    /**
     * Get the DeviceToken property.
     *
     * @return Returns the DeviceToken property.
     */
    public String getDeviceToken()
    {
            return _DeviceToken;
    }
    
    /** Intenal _DeviceToken **/
    
    private String _DeviceToken;

    /**
     * Set the DeviceToken property.
     *
     * @param value The value to set.
     */
    public void setDeviceToken(String value)
    {
            _DeviceToken = value;
    }
	    
    /**
     * Get the DeviceName property.
     *
     * @return Returns the DeviceName property.
     */
    public String getDeviceName()
    {
            return _DeviceName;
    }
    
    /** Intenal _DeviceName **/
    
    private String _DeviceName;

    /**
     * Set the DeviceName property.
     *
     * @param value The value to set.
     */
    public void setDeviceName(String value)
    {
            _DeviceName = value;
    }
	    
    /**
     * Get the OathCounter property.
     *
     * @return Returns the OathCounter property.
     */
    public Long getOathCounter()
    {
            return _OathCounter;
    }
    
    /** Internal _OathCounter **/
    
    private Long _OathCounter;

    /**
     * Set the OathCounter property.
     *
     * @param value The value to set.
     */
    public void setOathCounter(Long value)
    {
            _OathCounter = value;
    }
	    
    /**
     * Get the Version property.
     *
     * @return Returns the Version property.
     */
    public String getVersion()
    {
            return _Version;
    }
    
    /** Intenal _Version **/
    
    private String _Version;

    /**
     * Set the Version property.
     *
     * @param value The value to set.
     */
    public void setVersion(String value)
    {
            _Version = value;
    }

    public ActivationParams()
    {
    }

    /**
     * A null element gives a null result, not an instance with all fields empty.
     */
    public static ActivationParams loadFrom(Element root) throws Exception
    {
        if (root == null)
        return null;
        ActivationParams result = new ActivationParams();
        result.load(root);
        return result;
    }

    /**
     * Child elements are matched by name, so their order in the incoming XML does not matter here.
     */
    protected void load(Element root) throws Exception {
            
            setActivationCode( WSHelper.getString(root, "ActivationCode", false) );
            setDeviceToken( WSHelper.getString(root, "DeviceToken", false) );
            setDeviceName( WSHelper.getString(root, "DeviceName", false) );
            // The counter is a boxed Long, so it stays null when the element gives no value.
            setOathCounter( WSHelper.getLong(root, "OathCounter", false) );
            setVersion( WSHelper.getString(root, "Version", false) );
        } 

    @Override
    public Element toXMLElement(WSHelper ws, Element root) 
        {
            // The ns4 prefix depends on the namespace declarations added by the service class.
            Element e = ws.createElement("ns4:ActivationParams");
            fillXML(ws , e);
            return e;
        }        
    

    @Override
    public void fillXML(WSHelper ws, Element e) {
        
        // The children are written in a fixed order: ActivationCode, DeviceToken, DeviceName,
        // OathCounter, Version. A null field becomes the text "null" in the request.
        ws.addChild(e,"ns4:ActivationCode", String.valueOf(_ActivationCode), false );
        ws.addChild(e,"ns4:DeviceToken", String.valueOf(_DeviceToken), false );
        ws.addChild(e,"ns4:DeviceName", String.valueOf(_DeviceName), false );
        // Long.toString formatting is used here, so a counter of 42 is sent as "42".
        ws.addChild(e,"ns4:OathCounter", String.valueOf(_OathCounter), false );
        ws.addChild(e,"ns4:Version", String.valueOf(_Version), false );
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        
        // Write order and read order must stay identical. Adding a field means adding it at the
        // same position in both methods.
        out.writeValue(_ActivationCode);
        out.writeValue(_DeviceToken);
        out.writeValue(_DeviceName);
        out.writeValue(_OathCounter);
        out.writeValue(_Version);
    }
    
    void readFromParcel(Parcel in)
    {
        
        // Each cast must match the type written at the same position. A mismatch fails with a
        // ClassCastException while unparcelling.
        _ActivationCode = (String)in.readValue(null);
        _DeviceToken = (String)in.readValue(null);
        _DeviceName = (String)in.readValue(null);
        // A Long written by writeValue comes back as a Long, so this cast holds for values written
        // by writeToParcel.
        _OathCounter = (Long)in.readValue(null);
        _Version = (String)in.readValue(null);
    }

    
    /**
     * Required by Parcelable. Android finds it by its exact name through reflection.
     */
    public static final Parcelable.Creator<ActivationParams> CREATOR
     = new Parcelable.Creator<ActivationParams>() {
 public ActivationParams createFromParcel(Parcel in) {
     ActivationParams tmp = new ActivationParams();
     tmp.readFromParcel(in);
     return tmp;
 }

 public ActivationParams[] newArray(int size) {
     return new ActivationParams[size];
 }
 };
 }
