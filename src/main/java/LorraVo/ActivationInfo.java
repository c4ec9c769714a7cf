package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

/**
 * SOAP data object for an activation result. It can be built from a response element by loadFrom
 * or restored from a Parcel, and it can be written back as an ns4:ActivationInfo element.
 */
public class ActivationInfo extends WSObject implements Parcelable  
{
	    
    /**
     * Get the Username property.
     *
     * @return Returns the Username property.
     */
    public String getUsername()
    {
            return _Username;
    }
    
    /** Intenal _Username **/
    
    private String _Username;

    /**
     * Set the Username property.
     *
     * @param value The value to set.
     */
    public void setUsername(String value)
    {
            _Username = value;
    }
	    
    /**
     * Get the ConfirmationCode property.
     *
     * @return Returns the ConfirmationCode property.
     */
    public String getConfirmationCode()
    {
            return _ConfirmationCode;
    }
    
    /** Intenal _ConfirmationCode **/
    
    private String _ConfirmationCode;

    /**
     * Set the ConfirmationCode property.
     *
     * @param value The value to set.
     */
    public void setConfirmationCode(String value)
    {
            _ConfirmationCode = value;
    }
	    
    /**
     * Get the OathTokenSecretKey property.
     *
     * @return Returns the OathTokenSecretKey property.
     */
    public String getOathTokenSecretKey()
    {
            return _OathTokenSecretKey;
    }
    
    /** Intenal _OathTokenSecretKey **/
    
    private String _OathTokenSecretKey;

    /**
     * Set the OathTokenSecretKey property.
     *
     * @param value The value to set.
     */
    public void setOathTokenSecretKey(String value)
    {
            _OathTokenSecretKey = value;
    }
	    
    /**
     * Get the OathTokenEnabled property.
     *
     * @return Returns the OathTokenEnabled property.
     */
    public Boolean getOathTokenEnabled()
    {
            return _OathTokenEnabled;
    }
    
    /** Internal _OathTokenEnabled **/
    
    private Boolean _OathTokenEnabled;

    /**
     * Set the OathTokenEnabled property.
     *
     * @param value The value to set.
     */
    public void setOathTokenEnabled(Boolean value)
    {
            _OathTokenEnabled = value;
    }

    public ActivationInfo()
    {
    }

    /**
     * Returns null rather than an empty object when no element is given, so callers must check the
     * result before using it.
     */
    public static ActivationInfo loadFrom(Element root) throws Exception
    {
        if (root == null)
        return null;
        ActivationInfo result = new ActivationInfo();
        // Fields are filled by load after construction, so a subclass that overrides load can add
        // its own elements.
        result.load(root);
        return result;
    }

    /**
     * Reads each child element by its local name. The trailing false is passed the same way for
     * every field, so all four are treated alike.
     */
    protected void load(Element root) throws Exception {
            
            setUsername( WSHelper.getString(root, "Username", false) );
            setConfirmationCode( WSHelper.getString(root, "ConfirmationCode", false) );
            setOathTokenSecretKey( WSHelper.getString(root, "OathTokenSecretKey", false) );
            // The Boolean field can stay null here, which is why it is boxed and not a primitive.
            setOathTokenEnabled( WSHelper.getBoolean(root, "OathTokenEnabled", false) );
        } 

    @Override
    public Element toXMLElement(WSHelper ws, Element root) 
        {
            // The element name carries the ns4 prefix, which only resolves once the service's
            // appendNamespaces or getNamespaces has declared it on an enclosing element.
            Element e = ws.createElement("ns4:ActivationInfo");
            fillXML(ws , e);
            return e;
        }        
    

    @Override
    public void fillXML(WSHelper ws, Element e) {
        
        // String.valueOf turns a null field into the four-letter text "null" rather than leaving
        // the element out. A null enabled flag is written as false.
        ws.addChild(e,"ns4:Username", String.valueOf(_Username), false );
        ws.addChild(e,"ns4:ConfirmationCode", String.valueOf(_ConfirmationCode), false );
        ws.addChild(e,"ns4:OathTokenSecretKey", String.valueOf(_OathTokenSecretKey), false );
        ws.addChild(e,"ns4:OathTokenEnabled", Boolean.TRUE.equals(_OathTokenEnabled)? "true":"false", false );
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        
        // The field order here must match readFromParcel exactly. writeValue tags each value with
        // its type, so the reader can tell a null apart from an empty string.
        out.writeValue(_Username);
        out.writeValue(_ConfirmationCode);
        out.writeValue(_OathTokenSecretKey);
        out.writeValue(_OathTokenEnabled);
    }
    
    void readFromParcel(Parcel in)
    {
        
        // Reads happen in the same order as writeToParcel. Passing a null class loader works
        // because only String and Boolean values are stored.
        _Username = (String)in.readValue(null);
        _ConfirmationCode = (String)in.readValue(null);
        _OathTokenSecretKey = (String)in.readValue(null);
        _OathTokenEnabled = (Boolean)in.readValue(null);
    }

    
    /**
     * Android looks up this field by name when it unparcels the class, so it must stay public,
     * static and final and keep the name CREATOR.
     */
    public static final Parcelable.Creator<ActivationInfo> CREATOR
     = new Parcelable.Creator<ActivationInfo>() {
 public ActivationInfo createFromParcel(Parcel in) {
     ActivationInfo tmp = new ActivationInfo();
     tmp.readFromParcel(in);
     return tmp;
 }

 public ActivationInfo[] newArray(int size) {
     return new ActivationInfo[size];
 }
 };
 }
