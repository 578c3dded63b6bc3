// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.common.models;

/** Why an ad did not load. */
public interface IAdLoadingError {
    int getCode();

    String getMessage();
}
