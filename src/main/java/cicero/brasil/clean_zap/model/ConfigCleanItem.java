/*
 * Serializable settings for one cleaning target. The UI's choices are kept as list indices, and
 * the getters turn them into a day count or a byte limit. The object also holds a media type, the
 * icon and title resource ids, and an enabled flag that starts false.
 */
package cicero.brasil.clean_zap.model;

import java.io.Serializable;

public class ConfigCleanItem implements Serializable {

    /**
     * Index 0 to 7 into the size choices read by getTamMax; the default 0 means 1 MB.
     */
    private int maxTam;
    /**
     * Stored as an index, not in days; the default 0 gives 1 day from getIntervalo.
     */
    private int intervalo=0;
    private int operacapPastas=0;

    private int idImage;
    private int idTextTitle;

    private FileItem.TipoMidia tipoMidia;

    private  boolean isEnable=false;
    public ConfigCleanItem(){

    }
    public int getIdImage() {
        return idImage;
    }

    public int getIdTextTitle() {
        return idTextTitle;
    }

    // Index 0..6 means 1..7 days, index 7 means 15 days, anything else 30 days
    public int getIntervalo(){
        return intervalo<7?intervalo+1:intervalo==7?15:30;
    }
    public int getIntervaloIndex() {
        return intervalo;
    }

    public int getMaxTamIndex() {
        return maxTam;
    }
    public int getOperacapPastasIndex() {
        return operacapPastas;
    }

    // Maximum size in bytes for the selected index, -1 for an unknown index
    public float getTamMax(){
        int tam=getMaxTamIndex();
        // Each index picks a multiple of 1048576 bytes; for example, index 5 gives 10 * 1048576 =
        // 10485760.
        return tam==0?1048576F:tam==1?2* 1048576F:tam==2?4* 1048576F:tam==3?6* 1048576F:tam==4?8* 1048576F
                :tam==5?10* 1048576F:tam==6?15* 1048576F:tam==7?20* 1048576F:-1;
    }

    public FileItem.TipoMidia getTipoMidia() {
        return this.tipoMidia;
    }
    public boolean isEnable(){
        return isEnable;
    }
    /**
     * True only for Image, Audio and Video, and false when no media type is set; FileItem uses the
     * same test.
     */
    public boolean isHaveFolderSent(){

        return tipoMidia!=null &&(tipoMidia== FileItem.TipoMidia.Image || tipoMidia== FileItem.TipoMidia.Audio || tipoMidia== FileItem.TipoMidia.Video);
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public void setIdImage(int idImage) {
        this.idImage = idImage;
    }

    public void setIdTextTitle(int idTextTitle) {
        this.idTextTitle = idTextTitle;
    }

    public void setIntervaloIndex(int intervalo) {
        this.intervalo = intervalo;
    }

    public void setMaxTamIndex(int maxTam) {
        this.maxTam = maxTam;
    }
    public void setOperacapPastasIndex(int operacapPastas) {
        this.operacapPastas = operacapPastas;
    }

    public void setTipoMidia(FileItem.TipoMidia tipoMidia) {
        this.tipoMidia = tipoMidia;
    }
}
