/*
 * Parses an XML recognition result into a card type, page type and list of RecoItem entries, keeps
 * the bitmap passed alongside it, and lets the result travel between Android components as a
 * Parcelable. parseXml fills the public fields, which toString and joinOcrTexts then format.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardInfo implements Parcelable {
	private static final String TAG = CardInfo.class.getSimpleName();
	
    public String cardType;
    public int pageType;
    public Bitmap bitmap;
    public ArrayList<RecoItem> items = new ArrayList<RecoItem>();

    /**
     * The string is encoded as GBK bytes before parsing. Returns false if the root is not CARD
     * (case-insensitive), if the root has no children, or on any exception. A missing attribute
     * makes getNamedItem return null and throw on getNodeValue, and a non-numeric pagetype throws
     * NumberFormatException. Fields already assigned before such a failure keep their new values.
     */
    public boolean parseXml(String info,Bitmap czbitmap)//解析xml结果
    {
    	try {     
    		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();     
    		StringBuilder xml = new StringBuilder(info);      
    		ByteArrayInputStream bis = new ByteArrayInputStream(xml.toString().getBytes("gbk"));       
    		org.w3c.dom.Document document = db.parse(bis);     
    		Element rootElement = document.getDocumentElement();   
    		String rootName=rootElement.getNodeName();
    		if(rootName.compareToIgnoreCase("CARD") != 0){
    			return false;
    		}
    		//获取卡片节点的属性值
    		rootElement.getAttributes().getNamedItem("cardtypeid").getNodeValue();
    		String pagetype = rootElement.getAttributes().getNamedItem("pagetype").getNodeValue();
    		cardType = "身份证";
    		// For example, pagetype="2" gives pageType 2.
    		pageType = Integer.valueOf(pagetype);
    		//获取它的孩子节点并判断是否有内容
    		NodeList rootNodeList = rootElement.getChildNodes();
    		if(rootNodeList.getLength() < 1)
    		{
    			return false;
    		}
    		for(int rIndex = 0;rIndex < rootNodeList.getLength();rIndex++)
    		{
    			Node rNode = rootNodeList.item(rIndex);
    			if(rNode.getNodeName().compareToIgnoreCase("CONTENT") == 0){
    				// The list is cleared at each CONTENT element, so only the items of the last
    				// CONTENT child survive.
    				items.clear();
    				NodeList xChilds = rNode.getChildNodes();
    				for(int xcIndex=0;xcIndex<xChilds.getLength();xcIndex++){
    					Node xcNode = xChilds.item(xcIndex);
    					// Whitespace text nodes are named #text, so this check skips them.
    					if(xcNode.getNodeName().compareToIgnoreCase("OCRItem") == 0){
    						RecoItem item = new RecoItem();
    						item.itemId = Integer.valueOf(xcNode.getAttributes().getNamedItem("ItemID").getNodeValue());
    						item.keyWord = xcNode.getAttributes().getNamedItem("KeyWord").getNodeValue();
    						item.ocrText = xcNode.getAttributes().getNamedItem("OCRText").getNodeValue();
    						item.rect =xcNode.getAttributes().getNamedItem("rect").getNodeValue();
    						items.add(item);
    					}
    				}
    			}
    		}
    	} catch (Exception e) {     
    		e.printStackTrace();
    		return false;
    	}
    	if (this.bitmap != null) {
    		this.bitmap = null;
    	}
    	// The bitmap is only replaced after a successful parse.
    	this.bitmap = czbitmap;
    	return true;
    }

    @Override
    public String toString() {
    	// For example, one item gives "CardType:..., PageType:2\nItemCount:1\nItemID:...,
    	// KeyWord:..., OCRText:...\n".
    	String ret = "CardType:" + cardType + ", PageType:" + pageType + "\nItemCount:" + items.size() + "\n";
        for(RecoItem item : items) {
                ret = ret + "ItemID:"   + item.itemId + 
                            ", KeyWord:" + item.keyWord +
                            ", OCRText:"  + item.ocrText + "\n";
        }
        return ret;
    }
    
    /**
     * Each OCR text is followed by a newline, so items "A" and "B" give "A\nB\n". An empty list
     * gives "".
     */
    public String joinOcrTexts() {
        String ret = "";
        for(RecoItem item : items) {
                ret += item.ocrText + "\n";
        }
        return ret;
    }

    @Override
    public int describeContents() {
            return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The bitmap is not written, so a CardInfo rebuilt from a Parcel has a null bitmap.
        out.writeString(cardType);
        out.writeInt(pageType);
        out.writeList(items);
    }

    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
                return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
                return newCardArray(size);
        }
        
        public CardInfo fromParcel(Parcel in) {
                return new CardInfo(in);
        }

        public CardInfo[] newCardArray(int size) {
                return new CardInfo[size];
        }
    };

    private CardInfo(Parcel in) {
        cardType = in.readString();
        pageType = in.readInt();
        // RecoItem's class loader lets the list written by writeList be rebuilt as RecoItem
        // objects.
        items = in.readArrayList(RecoItem.class.getClassLoader());
    }

    /**
     * Leaves cardType null, pageType 0 and items empty until parseXml succeeds.
     */
    public CardInfo() {
    }

}
