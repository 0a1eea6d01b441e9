/*
 * Callback that receives two lists together through a single onListsReady call.
 */
package com.CyleRia.OumKalthoum;

import java.util.List;

public interface ListPairCallback {

   void onListsReady(List first, List second);
}
