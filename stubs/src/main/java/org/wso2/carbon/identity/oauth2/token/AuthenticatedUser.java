// Stand-in for the host's authenticated user.
package org.wso2.carbon.identity.oauth2.token;

public record AuthenticatedUser(String subject) {
    public String getAuthenticatedSubjectIdentifier() {
        return subject;
    }
}
