package device;

/**
 * The phone's address book (authority com.android.contacts): the data rows of its contacts, here
 * their phone numbers (column data1, ContactsContract's Phone.NUMBER). The contact picker answers
 * with a row's uri, content://com.android.contacts/data/ID.
 */
public class PhoneContacts extends PhoneTables {
    @Override
    protected String[] tables() {
        return new String[] {"CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, data1 TEXT)"};
    }
}
