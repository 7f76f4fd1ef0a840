/*
 * Collects a delivery address in a form and submits it as a new address or as an update to an
 * existing one. The form starts either blank, with the saved name and phone filled in, or filled
 * from an Address passed to newInstance. On view creation it binds the views and asks eventManager
 * for locations, keeping the areas of the city whose id matches the saved city id; later, a
 * pincode is valid only if it matches one of those areas. On Done, the field text is validated,
 * copied into the held Address, wrapped in an AddressWrapper and sent through addAddress or
 * updateAddress. On success, tapping OK on the alert sets RESULT_OK and navigates back.
 * setAddressData must run before onViewCreated, because populateFields and saveAddress both
 * dereference the address field.
 */
package com.obnono.frankross.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.model.AddressModels;
import com.obnono.frankross.api.model.ApiAddressOptions;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.LocationChooserAdapter;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddNewDeliveryAddressFragment extends ErrorHandlingFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ToolbarConfig {
    private EditText nameField;
    private EditText addressLine1Field;
    private EditText addressLine2Field;
    private EditText landmarkField;
    private EditText cityField;
    private EditText pinCodeField;
    private EditText phoneField;
    /**
     * Text of the last spinner item reported by onItemSelected; it stays null until the first
     * callback, and saveAddress then falls back to "".
     */
    private String addressType;
    private Spinner addressTypeSpinner;

    /**
     * Deliverable areas of the saved city. It is an empty list until the locations callback
     * replaces it, so before that every pincode lookup yields -1.
     */
    private List<ApiAddressOptions.ApiArea> areas;
    /**
     * Chooses between populateFields and the analytics event on view creation, and between
     * updateAddress and addAddress on save.
     */
    private boolean isUpdate;
    /**
     * The object that saveAddress mutates in place with setters, so an Address passed to
     * newInstance(Address) is the same instance that gets edited and sent.
     */
    private Address address;

    public static AddNewDeliveryAddressFragment newInstance() {
        AddNewDeliveryAddressFragment addNewDeliveryAddressFragment = new AddNewDeliveryAddressFragment();
        // A fresh empty Address with isUpdate false, so the form stays blank apart from the saved
        // name and phone, and saving goes through addAddress.
        addNewDeliveryAddressFragment.setAddressData(new Address(), false);
        return addNewDeliveryAddressFragment;
    }

    public static AddNewDeliveryAddressFragment newInstance(Address address) {
        AddNewDeliveryAddressFragment addNewDeliveryAddressFragment = new AddNewDeliveryAddressFragment();
        addNewDeliveryAddressFragment.setAddressData(address, true);
        return addNewDeliveryAddressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty rather than null so the loop in getAreaIdForPincode can run before the
        // locations request returns.
        areas = new ArrayList<>(1);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void setAddressData(Address address, boolean isUpdate) {
        this.isUpdate = isUpdate;
        this.address = address;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_new_delivery_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // loadCityAreas only starts an asynchronous request, so populateFields runs first; when
        // the callback arrives, it overwrites cityField with the saved city name if the saved city
        // has areas.
        loadCityAreas();
        if (isUpdate) {
            populateFields();
        } else {
            AnalyticsManager.getInstance().logEvent("Add_Address_Screen_Visited");
        }
        // Registers this fragment as the toolbar configuration, which supplies the back icon, the
        // title and the empty menu defined at the end of the class.
        toolbarListener.setToolbarConfig(this);
    }

    private void bindViews(View view) {
        nameField = (EditText) view.findViewById(R.id.add_new_delivery_address_name_et);
        addressLine1Field = (EditText) view.findViewById(R.id.add_new_delivery_address_add_line1_et);
        addressLine2Field = (EditText) view.findViewById(R.id.add_new_delivery_address_add_line2_et);
        landmarkField = (EditText) view.findViewById(R.id.add_new_delivery_address_landmark_et);
        cityField = (EditText) view.findViewById(R.id.add_new_delivery_address_city_tv);
        pinCodeField = (EditText) view.findViewById(R.id.add_new_delivery_address_pin_code_et);
        phoneField = (EditText) view.findViewById(R.id.add_new_delivery_address_phone_et);
        Button doneButton = (Button) view.findViewById(R.id.add_new_delivery_address_done_btn);
        doneButton.setOnClickListener(this);
        addressTypeSpinner = (Spinner) view.findViewById(R.id.add_new_delivery_address_type_sp);
        addressTypeSpinner.setOnItemSelectedListener(this);

        // Prefills name and phone from saved values and moves the cursor to the end when they are
        // non-empty. In update mode, populateFields then overwrites both fields with the address's
        // own values.
        nameField.setText(AnalyticsUtils.getSavedName(getActivity()));
        phoneField.setText(AnalyticsUtils.getSavedPhone(getActivity()));
        if (!TextUtils.isEmpty(AnalyticsUtils.getSavedName(getActivity()))) {
            nameField.setSelection(AnalyticsUtils.getSavedName(getActivity()).length());
        }
        if (!TextUtils.isEmpty(AnalyticsUtils.getSavedPhone(getActivity()))) {
            phoneField.setSelection(AnalyticsUtils.getSavedPhone(getActivity()).length());
        }
    }

    private void populateFields() {
        nameField.setText(address.getFullName());
        addressLine1Field.setText(address.getAddressLine1());
        addressLine2Field.setText(address.getAddressLine2());
        landmarkField.setText(address.getLandmark());
        pinCodeField.setText(address.getPincode());
        cityField.setText(address.getCity().getName());
        phoneField.setText(address.getPhoneNumber());
        // Finds the address type in the address_types array; indexOf returns -1 when the type is
        // absent or null, and Math.max clamps that to 0. For example, an unknown type selects the
        // first entry.
        addressTypeSpinner.setSelection(Math.max(0, Arrays.asList(getResources().getStringArray(R.array.address_types)).indexOf(address.getAddressType())));
        // Places the cursor after the text of each non-empty field. These null checks come after
        // the address has already been dereferenced above.
        if (address != null && !TextUtils.isEmpty(address.getFullName())) {
            nameField.setSelection(address.getFullName().length());
        }
        if (address != null && !TextUtils.isEmpty(address.getAddressLine1())) {
            addressLine1Field.setSelection(address.getAddressLine1().length());
        }
        if (address != null && !TextUtils.isEmpty(address.getAddressLine2())) {
            addressLine2Field.setSelection(address.getAddressLine2().length());
        }
        if (address != null && !TextUtils.isEmpty(address.getLandmark())) {
            landmarkField.setSelection(address.getLandmark().length());
        }
        if (address != null && !TextUtils.isEmpty(address.getPincode())) {
            pinCodeField.setSelection(address.getPincode().length());
        }
        if (address != null && !TextUtils.isEmpty(address.getCity().getName())) {
            cityField.setSelection(address.getCity().getName().length());
        }
        if (address != null && !TextUtils.isEmpty(address.getPhoneNumber())) {
            phoneField.setSelection(address.getPhoneNumber().length());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the item's string form, which saveAddress writes into the address as its type.
        addressType = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        // Only the Done button is registered with this listener.
        switch (view.getId()) {
            case R.id.add_new_delivery_address_done_btn:
                saveAddress();
                break;
        }
    }

    private void loadCityAreas() {
        // The progress indicator stays visible until onLocationsLoaded hides it.
        fragmentListener.showProgress();
        eventManager.getLocations(new ApiRequestManager.LocationListener() {
            @Override
            public void onLocationsLoaded(List<LocationChooserAdapter.LocationItem> items, List<ApiAddressOptions.ApiCity> cities) {
                fragmentListener.hideProgress();
                if (items != null && cities != null) {
                    for (ApiAddressOptions.ApiCity city : cities) {
                        // Every city is compared with the saved city id. For a match with at least
                        // one area, its areas become the lookup list and the saved city name fills
                        // cityField; a match with no areas shows an alert. If no city matches,
                        // areas stays empty and validation rejects every pincode.
                        if (city.getId() == AnalyticsUtils.getSavedCityId(getActivity().getApplicationContext())) {
                            if (city.getAreas() != null && city.getAreas().size() > 0) {
                                areas = city.getAreas();
                                cityField.setText(AnalyticsUtils.getSavedCityName(getActivity()));
                                if (!TextUtils.isEmpty(AnalyticsUtils.getSavedCityName(getActivity()))) {
                                    cityField.setSelection(AnalyticsUtils.getSavedCityName(getActivity()).length());
                                }
                            } else {
                                showAlertMessage("Current city doesn't have any delivery support");
                            }
                        }
                    }
                }
            }
        }, this, this);
    }

    private void saveAddress() {
        // Each field's text is converted to a string, with null text becoming "", so validateInput
        // only has to test for emptiness.
        String name = nameField.getText() != null ? nameField.getText().toString() : "";
        String addressLine1 = addressLine1Field.getText() != null ? addressLine1Field.getText().toString() : "";
        String addressLine2 = addressLine2Field.getText() != null ? addressLine2Field.getText().toString() : "";
        String landmark = landmarkField.getText() != null ? landmarkField.getText().toString() : "";
        String city = cityField.getText() != null ? cityField.getText().toString() : "";
        String pincode = pinCodeField.getText() != null ? pinCodeField.getText().toString() : "";
        String phoneNumber = phoneField.getText() != null ? phoneField.getText().toString() : "";
        String type = addressType != null ? addressType : "";
        // Validation must come first: besides showing the alert for the first failing check, it
        // stores the matched area id on the address. Landmark and phone are not checked.
        if (!validateInput(name, addressLine1, addressLine2, city, pincode)) {
            return;
        }
        // Progress is shown here and hidden only in the success callbacks of updateAddress and
        // addAddress.
        fragmentListener.showProgress();
        address.setFullName(name);
        address.setAddressLine1(addressLine1);
        address.setAddressLine2(addressLine2);
        address.setLandmark(landmark);
        // A new AddressCity holding only the typed name replaces whatever city object the address
        // had.
        Address.AddressCity addressCity = new Address.AddressCity();
        addressCity.setName(city);
        address.setCity(addressCity);
        address.setPincode(pincode);
        address.setPhoneNumber(phoneNumber);
        address.setAddressType(type);
        AddressModels.AddressWrapper apiAddAddress = new AddressModels.AddressWrapper();
        apiAddAddress.setAddress(address);
        if (isUpdate) {
            updateAddress(apiAddAddress);
        } else {
            addAddress(apiAddAddress);
        }
    }

    private void updateAddress(AddressModels.AddressWrapper apiUpdateAddress) {
        eventManager.updateAddress(apiUpdateAddress, new ApiRequestManager.UpdateAddressResultNotifier() {
            @Override
            public void onSuccess() {
                fragmentListener.hideProgress();
                // Cancelable alert; tapping its OK button sets RESULT_OK on the host activity and
                // then navigates back.
                showAlert(getString(R.string.update_address_success), new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        getActivity().setResult(Activity.RESULT_OK);
                        navigateBack();
                    }
                }, true);
            }
        }, this, this);
    }

    private void addAddress(AddressModels.AddressWrapper apiAddAddress) {
        eventManager.addAddress(apiAddAddress, new ApiRequestManager.ActionNotifier() {
            @Override
            public void onSuccess() {
                fragmentListener.hideProgress();
                // Same success flow as the update path, with the add-success message.
                showAlert(getString(R.string.add_address_success), new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        getActivity().setResult(Activity.RESULT_OK);
                        navigateBack();
                    }
                }, true);
            }
        }, this, this);
    }

    private boolean validateInput(String name, String addressLine1, String addressLine2, String city, String pincode) {
        // The area lookup runs before the emptiness checks, so it is computed even when an earlier
        // field is missing.
        int areaId = getAreaIdForPincode(pincode);
        boolean isValid = false;
        // Checks run in a fixed order, and only the first failure shows its message. An address
        // that passes all checks has setAreaId called before true is returned.
        if (TextUtils.isEmpty(name)) {
            showAlertMessage(getString(R.string.add_address_please_enter_name));
        } else if (TextUtils.isEmpty(addressLine1)) {
            showAlertMessage(getString(R.string.add_address_please_enter_address_line1));
        } else if (TextUtils.isEmpty(addressLine2)) {
            showAlertMessage(getString(R.string.add_address_please_enter_address_line2));
        } else if (TextUtils.isEmpty(city)) {
            showAlertMessage(getString(R.string.add_address_please_enter_city));
        } else if (TextUtils.isEmpty(pincode)) {
            showAlertMessage(getString(R.string.add_address_please_enter_pincode));
        } else if (areaId == -1) {
            showAlertMessage(getString(R.string.add_address_area_not_available));
        } else {
            address.setAreaId(areaId);
            isValid = true;
        }
        return isValid;
    }

    // Returns -1 when no deliverable area matches the pincode.
    private int getAreaIdForPincode(String pincode) {
        int areaId = -1;
        for (ApiAddressOptions.ApiArea area : areas) {
            // An empty pincode compares as 0. The loop returns the id of the first area whose
            // pincode equals the parsed number; with an empty list, the loop body never runs.
            int pin = TextUtils.isEmpty(pincode) ? 0 : Integer.parseInt(pincode);
            if (area.getPincode() == pin) {
                areaId = area.getId();
                return areaId;
            }
        }
        return areaId;
    }

    @Override
    protected void showAlert(String message, AlertDialogListeners.ClickListener clickListener, boolean cancelable) {
        // Shows the alert with no title, an OK button wired to clickListener, and no second
        // button.
        fragmentListener.showAlertDialog(null, message, getString(R.string.ok), null, clickListener, null, cancelable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop follow the fragment's start and stop.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back action navigates back without setting an activity result.
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_add_address);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
