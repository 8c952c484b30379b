/*
 * Plain holder for one province: its id, name, letter and list of cities. The string fields start
 * empty and the city list stays null until setCitys is called.
 */
package cn.com.zalmelia.android.browser.model;

import java.util.List;

public class Province {

    private String provId = "";

    private String provName = "";
    private String letter = "";

    private List<City> citys = null;

    public Province() {
    }

    public List<City> getCitys() {
        return citys;
    }

    public void setCitys(List<City> citys) {
        this.citys = citys;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * Reports a city count of 0 when the list is null, so it can be logged before the cities are
     * loaded.
     */
    public String toString() {
        return new StringBuilder("ProvName: ").append(this.getProvName()).append(", citys.size: ")
                .append(this.getCitys() == null ? 0 : this.getCitys().size()).append("\n").toString();
    }

    public String getProvId() {
        return provId;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }
}
