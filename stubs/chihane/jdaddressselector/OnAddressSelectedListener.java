/* Stand-in for JDAddressSelector (chihane.jdaddressselector): told the picked address. */
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface OnAddressSelectedListener {

    /** street is null: the stand-in's data stops at counties. */
    void onAddressSelected(Province province, City city, County county, Street street);
}
