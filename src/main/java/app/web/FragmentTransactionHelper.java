package app.web;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Utility class for safely managing FragmentTransactions
 */
public class FragmentTransactionHelper {

  /**
   * Safely get or create a FragmentTransaction
   */
  public static FragmentTransaction getOrCreateTransaction(FragmentManager fragmentManager, FragmentTransaction transaction) {
    // To batch several changes, pass the returned transaction back into later calls so they all
    // share one transaction.
    return transaction != null ? transaction : fragmentManager.beginTransaction();
  }

  /**
   * Applies the fragment with the given id to the transaction, creating one if needed
   */
  public static FragmentTransaction removeFragment(FragmentManager fragmentManager, FragmentTransaction transaction, int fragmentId) {
    // When no fragment has this id, the incoming transaction comes back unchanged, possibly null.
    // A transaction is created only when there is a fragment to act on, and the caller must commit
    // it.
    Fragment fragment = fragmentManager.findFragmentById(fragmentId);
    if (fragment != null) {
      transaction = getOrCreateTransaction(fragmentManager, transaction);
      transaction.remove(fragment);
    }
    return transaction;
  }
}
