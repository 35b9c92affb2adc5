package dalravex.cardrec;

import java.io.Serializable;

/**
 * One recognised field of a card (an OCRItem of the engine's XML result).
 */
public class RecoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int itemId;
    public String keyWord;
    public String ocrText;
    /**
     * The field's place on the card image, as the engine writes it.
     */
    public String rect;
}
