/*
 * Carries a numeric code and a text description between three forms: an XML element read by
 * loadFrom, an ns4-prefixed element written by toXMLElement and fillXML, and an Android Parcel
 * written by writeToParcel and rebuilt through CREATOR. The parcel write and the parcel read
 * handle the two fields in the same order, and that shared order is what makes the round trip
 * work.
 */
package LorraVo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neurospeech.wsclient.WSHelper;
import com.neurospeech.wsclient.WSObject;

import org.w3c.dom.Element;

public class Error extends WSObject implements Parcelable  
{
	    
    /**
     * Get the Code property.
     *
     * @return Returns the Code property.
     */
    public Integer getCode()
    {
            return _Code;
    }
    
    /** Internal _Code **/
    
    private Integer _Code;

    /**
     * Set the Code property.
     *
     * @param value The value to set.
     */
    public void setCode(Integer value)
    {
            _Code = value;
    }
	    
    /**
     * Get the Description property.
     *
     * @return Returns the Description property.
     */
    public String getDescription()
    {
            return _Description;
    }
    
    /** Intenal _Description **/
    
    private String _Description;

    /**
     * Set the Description property.
     *
     * @param value The value to set.
     */
    public void setDescription(String value)
    {
            _Description = value;
    }

    public Error()
    {
    }

    /**
     * A null element yields null rather than an Error with empty fields, so callers must check the
     * result before reading Code or Description.
     */
    public static Error loadFrom(Element root) throws Exception
    {
        if (root == null)
        return null;
        Error result = new Error();
        result.load(root);
        return result;
    }

    protected void load(Element root) throws Exception {
            
            setCode( WSHelper.getInteger(root, "Code", false) );
            setDescription( WSHelper.getString(root, "Description", false) );
        } 

    @Override
    public Element toXMLElement(WSHelper ws, Element root) 
        {
            // The root argument is not consulted here; the new element comes from ws and is
            // returned for the caller to place.
            Element e = ws.createElement("ns4:Error");
            fillXML(ws , e);
            return e;
        }        
    

    @Override
    public void fillXML(WSHelper ws, Element e) {
        
        // A Code of 7 is written as the text 7, while a null Code or a null Description becomes
        // the text null.
        ws.addChild(e,"ns4:Code", String.valueOf(_Code), false );
        ws.addChild(e,"ns4:Description", String.valueOf(_Description), false );
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        
        // writeValue tags each value with its type and accepts null, so readFromParcel must read
        // Code and then Description in exactly this order.
        out.writeValue(_Code);
        out.writeValue(_Description);
    }
    
    void readFromParcel(Parcel in)
    {
        
        _Code = (Integer)in.readValue(null);
        _Description = (String)in.readValue(null);
    }

    
    /**
     * Android rebuilds an Error through this field: createFromParcel makes an empty instance with
     * the no-argument constructor and fills it with readFromParcel.
     */
    public static final Parcelable.Creator<Error> CREATOR
     = new Parcelable.Creator<Error>() {
 public Error createFromParcel(Parcel in) {
     Error tmp = new Error();
     tmp.readFromParcel(in);
     return tmp;
 }

 public Error[] newArray(int size) {
     return new Error[size];
 }
 };
 }
