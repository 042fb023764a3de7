/*
 * Serializable record of one media file, with a thumbnail, title, date, path, size, a two-value
 * tipo and a selection flag. The bitmap is transient, so it is not serialized and reads back as
 * null. Only the image and title are set at construction; every other field is set through its
 * setter.
 */
package cicero.brasil.clean_zap.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

public class MediaItem implements Serializable {

    private int id;

    public enum Tipo{
        Enviado,
        Recebido
    }

    /**
     * Transient because it is left out of serialization; a deserialized item has no image until
     * setImage is called.
     */
    private transient Bitmap image;
    private String title;
    private Date data;
    private Tipo tipo;
    private String path;
    private long size;
    /**
     * Starts false, so a new item is unselected.
     */
    private boolean selected;


    /**
     * The other fields keep their defaults (id 0, size 0, data, tipo and path null) until their
     * setters run.
     */
    public MediaItem(Bitmap image, String title) {
        super();
        this.image = image;
        this.title = title;
    }

    public Date getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
