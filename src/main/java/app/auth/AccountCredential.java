/*
 * Acts as an HTTP request initializer that gives each request its own handler for Google account
 * OAuth. The handler fetches a token for the configured account name and scope, and sets it as a
 * Bearer authorization header before each execution. On the first 401 response, it clears that
 * cached token and asks for a retry, so the next interception fetches a fresh one. setAccount
 * supplies the account name that getToken passes on. getToken retries I/O failures only when a
 * back-off is set.
 */
package app.auth;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.BackOffUtils;
import com.google.api.client.util.Joiner;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Sleeper;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

import java.io.IOException;
import java.util.Collection;

/**
 * 帳戶憑證。
 */
public class AccountCredential implements HttpRequestInitializer {

    private Sleeper backOffPolicy = Sleeper.DEFAULT;

    private final GoogleAccountManager authHelper;

    private Account account;

    private String accountName;

    private BackOff backOff;
    /**
     * Used both for token fetches and for clearing tokens.
     */
    final Context context;
    /**
     * Either a caller-supplied scope or the joined form built by withScopes.
     */
    final String scope;

    /**
     * Google 帳戶憑證。
     *
     * @param context 上下文
     * @param scope   範圍
     */
    public AccountCredential(Context context, String scope) {
        this.authHelper = new GoogleAccountManager(context);
        this.context = context;
        this.scope = scope;
    }

    /**
     * 返回與指定範圍一起使用的憑證。
     *
     * @param context 上下文
     * @param scopes  範圍列表
     * @return 新憑證
     */
    public static AccountCredential withScopes(Context context, Collection<String> scopes) {
        // Rejects a null or empty collection. Example: scopes ["a", "b"] become "oauth2: a b".
        Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
        String scopesStr = "oauth2: " + Joiner.on(' ').join(scopes);
        return new AccountCredential(context, scopesStr);
    }

    public final String getAccountName() {
        return accountName;
    }

    @Override
    public void initialize(HttpRequest request) {
        // A new handler per request, so the retried flag and the cached token are scoped to that
        // one request.
        CredentialHandler credentialHandler = new CredentialHandler();
        request.setInterceptor(credentialHandler);
        request.setUnsuccessfulResponseHandler(credentialHandler);
    }

    class CredentialHandler implements HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler {

        /**
         * Caps the 401 recovery at one retry per request.
         */
        boolean retried;

        String token;

        @Override
        public void intercept(HttpRequest request) throws IOException {
            try {
                // The token is kept so that handleResponse clears exactly the token that was sent.
                token = getToken();
                request.getHeaders().setAuthorization("Bearer " + token);
            } catch (GooglePlayServicesAvailabilityException fatalException) {
                throw new NonRecoverableAuthException(fatalException);
            } catch (UserRecoverableAuthException exception) {
                throw new RecoverableAuthException(exception);
            } catch (GoogleAuthException exception) {
                throw new GoogleAuthIOException(exception);
            }
        }

        @Override
        public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) {
            // Only a 401 triggers recovery, and only the first time.
            if (response.getStatusCode() == 401 && !retried) {
                retried = true;
                try {
                    GoogleAuthUtil.clearToken(context, token);
                } catch (GoogleAuthException | IOException exception) {
                    // If the token cannot be cleared, no retry is attempted, and the 401 stands.
                    return false;
                }
                // Returning true lets the client re-execute, which runs intercept again with a
                // fresh token.
                return true;
            }
            return false;
        }
    }

    /**
     * @return access token
     * @throws GoogleAuthException if a authentication error occurs
     * @throws IOException if an IO error occurs
     */
    public String getToken() throws GoogleAuthException, IOException {
        // Resetting starts each call on a fresh back-off schedule.
        if (backOff != null) {
            backOff.reset();
        }
        while (true) {
            try {
                return GoogleAuthUtil.getToken(context, accountName, scope);
            } catch (IOException e) {
                try {
                    // Rethrows the original IOException when there is no back-off or it signals
                    // stop. Otherwise the loop sleeps via the sleeper and tries again.
                    if (backOff == null || !BackOffUtils.next(backOffPolicy, backOff)) {
                        throw e;
                    }
                } catch (InterruptedException e2) {
                    // ignore
                }
            }
        }
    }

    /**
     * 設置帳戶。
     *
     * @param account account
     * @return 此憑證
     */
    public final AccountCredential setAccount(Account account) {
        this.account = account;
        // A null account also clears the name used for later token requests.
        this.accountName = account == null ? null : account.name;
        return this;
    }
}
