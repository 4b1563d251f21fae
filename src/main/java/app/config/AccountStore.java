/*
 * Keeps one username/password pair in the table managed by UserStore, always under the fixed row
 * id held in accountId. saveAccount and loadAccount both read the whole table as one "#"-separated
 * string from readAllRows and split each record on "-" into id, name and password. saveAccount
 * then updates or inserts depending on whether a record with that id exists, and deleteAccount
 * removes it.
 */
package app.config;

import android.content.Context;
import android.util.Log;

public class AccountStore {
    /**
     * Row key shared by every method, so only one account is stored at a time.
     */
    private static int accountId = 100;

    public static void saveAccount(Context context, String user, String pass) {
        UserStore store = new UserStore(context);
        // On an empty table the text is "", which splits to [""]; its first part never equals the
        // id, so nothing is found.
        String[] accounts = store.readAllRows().split("#");
        String name = "";
        String password = "";
        boolean found = false;
        for (int i = 0; i < accounts.length; i++) {
            // The limit of 3 keeps any "-" inside the password in the third part; for example
            // "100-ali-a-b" gives ["100","ali","a-b"].
            String[] values = accounts[i].split("-", 3);
            if (values[0].equals(accountId + "")) {
                name = values[1];
                password = values[2];
                found = true;
            }
        }
        // An existing row is updated because inserting a second row with the same primary key
        // would fail.
        if (found) {
            Log.d("fdlsjflkdslf", "updated");
            store.updateRow(context, accountId, user, pass);

        } else {
            Log.d("fdlsjflkdslf", "inserted");
            store.insertRow(context, accountId, user, pass);
        }
    }

    public static String[] loadAccount(Context context) {
        UserStore store = new UserStore(context);
        String[] accounts = store.readAllRows().split("#");
        String name = "";
        String password = "";
        for (int i = 0; i < accounts.length; i++) {
            String[] values = accounts[i].split("-", 3);
            if (values[0].equals(accountId + "")) {
                name = values[1];
                password = values[2];
            }
        }
        // Both strings stay empty when no record has the id.
        return new String[]{name, password};
    }

    public static void deleteAccount(Context context) {
        UserStore store = new UserStore(context);
        store.deleteRow(context, accountId);
    }
}
