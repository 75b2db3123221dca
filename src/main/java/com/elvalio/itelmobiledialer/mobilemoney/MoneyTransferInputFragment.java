/*
 * Collects the inputs of one money transfer through a country spinner, a transaction-type spinner
 * and an account-type spinner, plus number and amount fields. Each spinner's ArrayAdapter wraps a
 * list the fragment owns, so the populate methods clear and refill that list and then notify the
 * adapter. Countries come from the activity's countries list, while transaction and account types
 * come from MoneyTransferActivity.dataStore.serviceData, which the async tasks started here fill.
 * When the previous screen was the confirm screen, the activity's stored indexes restore the
 * earlier selections, and saveTransferDetails copies the form into the shared sessionData.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.PhoneNumberResolver;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment
{
  public static volatile boolean isRequestInProgress = false;
  String accountNumber = "";
  LinearLayout accountNumberHolder;
  Spinner accountTypeSpinner;
  private ArrayAdapter accountTypeAdapter;
  int countryIndex;
  ArrayAdapter countryAdapter;
  boolean isActive;
  TextView amountLabel;
  EditText amountField;
  Spinner countrySpinner;
  private ImageButton contactPickerButton;
  AlertDialog.Builder messageDialogBuilder;
  Handler handler;

  private ScrollView inputHolder;
  /**
   * True only when this fragment was created while leaving the confirm screen; it makes the
   * populate methods take positions from the activity instead of their defaults.
   */
  boolean restoreSelections = false;
  boolean isFromConfirm = false;
  /**
   * Id of the selected CountryItem, not its spinner position.
   */
  int countryId = 0;
  private int selectedTransactionTypeIndex = 0;
  private int selectedAccountTypeIndex = 0;
  private Button submitButton;
  private ImageButton notificationContactPickerButton;
  String transactionTypeName = "";
  String transactionReference = "";
  EditText transactionNumberField;
  int transactionTypeIndex;
  public static ProgressDialog progressDialog;
  ArrayList serviceTypes;
  /**
   * Each entry is the account-type list for the service type at the same index in serviceTypes.
   */
  ArrayList accountTypeGroups;
  private boolean isDataLoaded = false;

  private BroadcastReceiver dataReceiver = new InputDataReceiver(this);
  private LinearLayout notificationNumberHolder;
  EditText notificationNumberField;
  private ArrayList countryNames;
  /**
   * This is the transaction-type adapter's backing list, so it is refilled in place rather than
   * replaced, because the adapter keeps this reference.
   */
  ArrayList transactionTypes;
  private ArrayAdapter transactionTypeAdapter;
  private ArrayList accountTypes;
  private ArrayList accountTypeNames;
  String previousFragmentTag;
  Spinner transactionTypeSpinner;

  static void onCountrySelected(MoneyTransferInputFragment fragment, int position)
  {
    // The position indexes the activity's countries directly, which works because
    // populateCountries lists their names in the same order.
    fragment.countryId = ((CountryItem)((MoneyTransferActivity)fragment.getActivity()).countries.get(position)).getId();
    new CountryServicesTask(fragment).execute();
  }

  static void showAccountTypes(MoneyTransferInputFragment fragment, String serviceType)
  {
    fragment.populateAccountTypes(serviceType);
  }

  static boolean clearActiveFlag(MoneyTransferInputFragment fragment)
  {
    // With isActive false, the next onResume only sets the flag again instead of repopulating the
    // spinners.
    fragment.isActive = false;
    return false;
  }

  static void showCountries(MoneyTransferInputFragment fragment, int selection)
  {
    fragment.populateCountries(selection);
  }

  static void showMessageDialog(MoneyTransferInputFragment fragment, String message)
  {
    fragment.messageDialogBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new InputDialogClickListener(fragment));
    fragment.messageDialogBuilder.show();
  }

  static void startTransferRequest(MoneyTransferInputFragment fragment)
  {
    new TransferRequestTask(fragment).execute();
  }

  static void saveTransferDetails(MoneyTransferInputFragment fragment)
  {
    // Without a selection in both spinners nothing is saved, and sessionData keeps its earlier
    // values.
    if ((fragment.transactionTypeSpinner.getSelectedItem() != null) && (fragment.accountTypeSpinner.getSelectedItem() != null))
    {
      // The id is stored as text, so 42 becomes "42"; accountNumber and transactionReference are
      // copied from the string fields, not from an EditText.
      MoneyTransferActivity.sessionData.countryId = "" + fragment.countryId;
      MoneyTransferActivity.sessionData.accountType = fragment.accountTypeSpinner.getSelectedItem().toString();
      MoneyTransferActivity.sessionData.transactionType = fragment.transactionTypeSpinner.getSelectedItem().toString();
      MoneyTransferActivity.sessionData.amount = fragment.amountField.getText().toString();
      MoneyTransferActivity.sessionData.accountNumber = fragment.accountNumber;
      MoneyTransferActivity.sessionData.transactionReference = fragment.transactionReference;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.isActive = true;
    // The activity updates previousFragment before committing the switch, so leaving the confirm
    // screen for this one yields "MoneyTransferConfirmFragment" here and turns on
    // restoreSelections.
    this.previousFragmentTag = ((MoneyTransferActivity)getActivity()).previousFragment;
    this.restoreSelections = "MoneyTransferConfirmFragment".equals(this.previousFragmentTag);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.money_transfer_input_layout, container, false);
    // The lists are made anew with each view, and the adapters below are built over these same
    // objects.
    this.countryNames = new ArrayList();
    this.transactionTypes = new ArrayList();
    this.accountTypes = new ArrayList();
    this.accountTypeNames = new ArrayList();
    this.serviceTypes = new ArrayList();
    this.accountTypeGroups = new ArrayList();
    this.inputHolder = ((ScrollView)view.findViewById(R.id.input_holder));
    this.accountNumberHolder = ((LinearLayout)view.findViewById(R.id.account_number_holder));
    this.notificationNumberHolder = ((LinearLayout)view.findViewById(R.id.notification_number_holder));
    this.contactPickerButton = ((ImageButton)view.findViewById(R.id.contact_picker));
    this.contactPickerButton.setOnClickListener(new ContactPickerClickListener(this));
    this.notificationContactPickerButton = ((ImageButton)view.findViewById(R.id.notification_contact_picker));
    this.notificationContactPickerButton.setOnClickListener(new NotificationContactPickerClickListener(this));
    this.amountLabel = ((TextView)view.findViewById(R.id.amount_label));
    this.transactionNumberField = ((EditText)view.findViewById(R.id.transaction_number));
    this.amountField = ((EditText)view.findViewById(R.id.amount));
    this.notificationNumberField = ((EditText)view.findViewById(R.id.notification_number));
    this.countrySpinner = ((Spinner)view.findViewById(R.id.country_name));
    this.countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
    this.countryAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, this.countryNames);
    this.countrySpinner.setAdapter(this.countryAdapter);
    this.transactionTypeSpinner = ((Spinner)view.findViewById(R.id.transaction_type));
    this.transactionTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, this.transactionTypes);
    this.transactionTypeSpinner.setAdapter(this.transactionTypeAdapter);
    this.accountTypeSpinner = ((Spinner)view.findViewById(R.id.account_type));
    this.accountTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, this.accountTypes);
    this.accountTypeSpinner.setAdapter(this.accountTypeAdapter);
    this.transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectionListener(this));
    this.submitButton = ((Button)view.findViewById(R.id.submit_button));
    this.submitButton.setOnClickListener(new SubmitClickListener(this));
    return view;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    this.handler = new Handler();
    IntentFilter filter = new IntentFilter();
    filter.addAction("bank_list_action");
    filter.addAction("counrty_list_action");
    filter.addAction("login_success_action");
    filter.addAction("retry_amount_request_action");
    getActivity().registerReceiver(this.dataReceiver, filter);
    // isActive is true after creation and false after onPause(). A first onResume() repopulates
    // the lists; a later onResume() only sets the flag, keeping the current entries.
    if (this.isActive)
    {
      populateCountries(0);
      // Coming from the report screen starts a fresh transfer, so every remembered choice and
      // field is emptied; coming from the confirm screen shows the stored service data again with
      // the earlier selections.
      if (this.previousFragmentTag.equals("MoneyTransferReportFragment"))
      {
        this.countryId = 0;
        this.selectedTransactionTypeIndex = 0;
        this.selectedAccountTypeIndex = 0;
        this.accountNumber = "";
        this.transactionTypeName = "";
        this.transactionReference = "";
        this.transactionNumberField.setText("");
        this.amountField.setText("");
        this.notificationNumberField.setText("");
      }
      else if (this.previousFragmentTag.equals("MoneyTransferConfirmFragment"))
      {
        populateTransactionTypes();
      }
    }
    else
    {
      this.isActive = true;
    }
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    this.isActive = false;
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    try
    {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // and that is ignored here.
      getActivity().unregisterReceiver(this.dataReceiver);
      return;
    }
    catch (IllegalArgumentException e)
    {
    }
  }

  private void populateCountries(int selection)
  {
    this.countryNames.clear();
    for (int index = 0; index < ((MoneyTransferActivity)getActivity()).countries.size(); index++)
      this.countryNames.add(((CountryItem)((MoneyTransferActivity)getActivity()).countries.get(index)).getName());
    this.countryAdapter.notifyDataSetChanged();
    // With restoreSelections and a stored countryIndex of 3, the spinner moves to the fourth
    // country, whatever selection was passed.
    int position = this.restoreSelections ? ((MoneyTransferActivity)getActivity()).countryIndex : selection;
    this.countrySpinner.setSelection(position);
  }

  final void populateTransactionTypes()
  {
    int selection = 0;
    this.transactionTypes.clear();
    // Account types are cleared too, so the previous country's entries do not stay listed under
    // the new transaction types.
    this.accountTypes.clear();
    this.accountTypeNames.clear();
    // serviceTypes now points at the store's list, while transactionTypes receives a copy of its
    // entries in the same order.
    this.serviceTypes = MoneyTransferActivity.dataStore.serviceData.serviceTypes;
    if ((this.serviceTypes != null) && (this.serviceTypes.size() > 0))
    {
      for (int index = 0; index < this.serviceTypes.size(); index++)
        this.transactionTypes.add(this.serviceTypes.get(index));
    }
    this.transactionTypeAdapter.notifyDataSetChanged();
    this.accountTypeAdapter.notifyDataSetChanged();
    if (this.restoreSelections)
      selection = ((MoneyTransferActivity)getActivity()).transactionTypeIndex;
    // The same index later picks the service type from serviceTypes, which matches because
    // transactionTypes was copied from it in order.
    this.transactionTypeSpinner.setSelection(selection);
    // The account types always follow the chosen transaction type; a country without services says so.
    if (this.transactionTypes.size() > 0)
      populateAccountTypes((String)this.serviceTypes.get(selection));
    else
      Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
  }

  private void populateAccountTypes(String serviceType)
  {
    int selection = 0;
    this.accountTypes.clear();
    this.accountTypeNames.clear();
    this.serviceTypes = MoneyTransferActivity.dataStore.serviceData.serviceTypes;
    this.accountTypeGroups = MoneyTransferActivity.dataStore.serviceData.accountTypeLists;
    int position = -1;
    // The first entry equal to serviceType wins, and its index selects the account-type group;
    // e.g. serviceTypes ["A", "B"] with groups [[x], [y, z]] and serviceType "B" gives position 1
    // and lists y and z.
    for (int index = 0; index < this.serviceTypes.size(); index++)
    {
      if (((String)this.serviceTypes.get(index)).equals(serviceType))
      {
        position = index;
        break;
      }
    }
    // An unknown service type leaves the account list cleared and shows a toast.
    if (position == -1)
    {
      Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
      return;
    }
    // A missing or empty group list, or an empty group, leaves the account spinner empty.
    if ((this.accountTypeGroups != null) && (this.accountTypeGroups.size() > 0))
    {
      ArrayList group = (ArrayList)this.accountTypeGroups.get(position);
      if (group.size() > 0)
      {
        for (int index = 0; index < group.size(); index++)
          this.accountTypes.add(group.get(index));
      }
    }
    this.accountTypeAdapter.notifyDataSetChanged();
    // A restored session takes the activity's accountTypeIndex; otherwise the first account type
    // is selected.
    int accountSelection = this.restoreSelections ? ((MoneyTransferActivity)getActivity()).accountTypeIndex : selection;
    this.accountTypeSpinner.setSelection(accountSelection);
  }

  public final void loadServiceTypes()
  {
    new ServiceTypesTask(this).execute();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Code 12321 fills the transaction number and 12323 fills the
    // notification number; the pickers must use the same codes.
    if (resultCode == Activity.RESULT_OK)
    {
      if (requestCode == 12321)
      {
        // The picked contact's URI is resolved to a number, and a null result leaves the field as
        // it is.
        String number = PhoneNumberResolver.getInstance().getNumber(getActivity().getApplicationContext(), data.getData());
        if (number != null)
        {
          // Every non-digit is stripped, so "+12 345-678" becomes "12345678".
          String digits = number.replaceAll("\\D", "");
          this.transactionNumberField.setText(digits);
        }
      }
      else if (requestCode == 12323)
      {
        String number = PhoneNumberResolver.getInstance().getNumber(getActivity().getApplicationContext(), data.getData());
        if (number != null)
        {
          String digits = number.replaceAll("\\D", "");
          this.notificationNumberField.setText(digits);
        }
      }
    }
  }
}
