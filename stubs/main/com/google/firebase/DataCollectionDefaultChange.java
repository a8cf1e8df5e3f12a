// Stand-in for com.google.firebase.DataCollectionDefaultChange (Firebase is not served here):
// the event published when the data-collection default changes. No network.
package com.google.firebase;

public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
