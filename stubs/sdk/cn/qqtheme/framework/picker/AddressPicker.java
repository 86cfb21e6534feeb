// Stand-in for the qqtheme AndroidPicker AddressPicker (library not served by any registry): choose a province, one
// of its cities and (unless hidden) one of the city's counties.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelDialog {

    public interface OnAddressPickListener {

        /**
         * county is null when the county column is hidden or the city has none.
         */
        void onAddressPicked(Province province, City city, County county);
    }

    private final List<Province> provinces;
    private boolean hideCounty;
    private float provinceWeight = 1;
    private float cityWeight = 1;
    private String selectedProvince;
    private String selectedCity;
    private String selectedCounty;
    private OnAddressPickListener listener;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public AddressPicker(Activity activity, List<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /**
     * Width shares of the province and city columns (a shown county column takes the city's share).
     */
    public void setColumnWeight(float provinceWeight, float cityWeight) {
        this.provinceWeight = provinceWeight;
        this.cityWeight = cityWeight;
    }

    /**
     * Starts on the entries with these names.
     */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void buildWheels() {
        provinceWheel = addWheel(provinceWeight);
        cityWheel = addWheel(cityWeight);
        if (!hideCounty) {
            countyWheel = addWheel(cityWeight);
        }
        setItems(provinceWheel, provinces, indexOf(provinces, selectedProvince));
        showCities(selectedCity, selectedCounty);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(null, null);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCounties(null);
            }
        });
    }

    private void showCities(String cityName, String countyName) {
        List<City> cities = citiesOf(province());
        setItems(cityWheel, cities, indexOf(cities, cityName));
        showCounties(countyName);
    }

    private void showCounties(String countyName) {
        if (countyWheel != null) {
            List<County> counties = countiesOf(city());
            setItems(countyWheel, counties, indexOf(counties, countyName));
        }
    }

    private Province province() {
        int index = provinceWheel.getValue();
        return index < provinces.size() ? provinces.get(index) : null;
    }

    private City city() {
        List<City> cities = citiesOf(province());
        int index = cityWheel.getValue();
        return index < cities.size() ? cities.get(index) : null;
    }

    private static List<City> citiesOf(Province province) {
        return province == null || province.getCities() == null ? new ArrayList<City>() : province.getCities();
    }

    private static List<County> countiesOf(City city) {
        return city == null || city.getCounties() == null ? new ArrayList<County>() : city.getCounties();
    }

    /**
     * Index of the entry whose name (toString) is name; 0 when none is.
     */
    private static int indexOf(List<?> items, String name) {
        for (int i = 0; name != null && i < items.size(); i++) {
            if (name.equals(String.valueOf(items.get(i)))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onConfirm() {
        Province province = province();
        if (province == null || listener == null) {
            return;
        }
        City city = city();
        County county = null;
        if (countyWheel != null) {
            List<County> counties = countiesOf(city);
            int index = countyWheel.getValue();
            county = index < counties.size() ? counties.get(index) : null;
        }
        listener.onAddressPicked(province, city, county);
    }
}
