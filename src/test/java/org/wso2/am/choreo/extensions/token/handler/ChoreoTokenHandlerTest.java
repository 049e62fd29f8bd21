/*
 * Runs the plug-in end to end against a UserServiceServer on a free local port and in-memory stubs
 * of the host. Setup runs once and all tests share its state: a temporary copy of the user data
 * file and the realm service, each of which one test takes away and puts back in a finally block.
 */
package org.wso2.am.choreo.extensions.token.handler;

import static org.junit.jupiter.api.Assertions.*;
import static org.wso2.am.choreo.extensions.token.handler.HostExample.*;
import static org.wso2.am.choreo.extensions.token.handler.internal.ChoreoTokenHandlerServiceComponent.CONFIG_FILE_PROPERTY;

import choreo.apis.UserServiceServer;

import java.nio.file.*;
import java.util.List;

import org.junit.jupiter.api.*;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.user.core.service.RealmService;

class ChoreoTokenHandlerTest {
    private static final Path USERS = Path.of("stubs/users.txt");
    private static final RealmService REALM_SERVICE = new RealmService();
    private static Path users;
    private static String client;

    @BeforeAll
    static void start() throws Exception {
        // Copied so the test that deletes the data file never touches stubs/users.txt.
        users = Files.copy(USERS, Files.createTempDirectory("stubs").resolve("users.txt"));
        // Port 0 lets the OS choose; the chosen port then replaces :50051 in the shipped
        // configuration.
        String port = ":" + UserServiceServer.start(0, users).getPort();
        String config = Files.readString(Path.of("conf/choreo-extensions.properties")).replace(":50051", port);
        // Must be set before startHost, since activation reads this property.
        System.setProperty(CONFIG_FILE_PROPERTY, Files.writeString(Files.createTempFile("config", ""), config).toString());
        client = startHost(REALM_SERVICE).getClientId();
        // Organization acme has no identity provider registered, unlike the control-plane
        // organization.
        ApiMgtDAO.getInstance().applications.put("acme-app", new ApplicationInfo("acme"));
    }

    /**
     * Requests only openid for alice; the claim is null when the issuer adds none.
     */
    private static List<String> organizations(String clientId) throws Exception {
        return issueToken(grantScopes(clientId, "alice", "openid")).getStringListClaim("organizations");
    }

    @Test
    void controlPlaneApplicationsGetEachOrganizationOfTheUserOnce() throws Exception {
        assertEquals(List.of("acme", "control-plane-org"), organizations(client).stream().sorted().toList());
        assertNull(organizations("acme-app"));
        assertNull(organizations("unknown"));
    }

    @Test
    void configuredClientGetsTheRequestedScopesThatTheGroupsGrantPlusOpenid() throws Exception {
        // The expected result drops the duplicate apis:deploy and apis:delete, keeps the requested
        // order, and puts openid last.
        assertArrayEquals(new String[] {"apis:deploy", "apis:admin", "apis:view", "openid"}, grantScopes(client,
                "alice", "apis:deploy", "openid", "apis:delete", "apis:admin", "apis:view", "apis:deploy").getScope());
        assertArrayEquals(new String[0], grantScopes(client, "alice").getScope());
        assertArrayEquals(new String[] {"apis:delete"}, grantScopes("other", "alice", "apis:delete").getScope());
    }

    @Test
    void failingUserServiceGivesIdentityOAuth2Exception() throws Exception {
        var request = grantScopes(client, "alice");
        // Without the data file the UserServiceServer answers UNAVAILABLE, which both calls must
        // surface as IdentityOAuth2Exception.
        Files.delete(users);
        try {
            assertThrows(IdentityOAuth2Exception.class, () -> issueToken(request));
            assertThrows(IdentityOAuth2Exception.class, () -> grantScopes(client, "alice", "apis:view"));
        } finally {
            Files.copy(USERS, users);
        }
    }

    @Test
    void newUserOfTheConfiguredClientIsAddedOnceWithAnEightLetterPassword() throws Exception {
        var userStore = REALM_SERVICE.getTenantUserRealm(-1234).getUserStoreManager();
        exchange(client, ISSUER, "carol");
        Object password = userStore.users.get("carol");
        assertTrue(password.toString().matches("[A-Za-z]{8}"));
        exchange(client, ISSUER, "carol");
        // assertSame shows the second exchange neither re-added carol nor changed her password.
        assertSame(password, userStore.users.get("carol"));
        exchange("other", ISSUER, "dave");
        assertFalse(userStore.isExistingUser("dave"));
        // Without the realm, getTenantUserRealm throws, which the exchange must turn into
        // IdentityOAuth2Exception.
        var realm = REALM_SERVICE.realms.remove(-1234);
        try {
            assertThrows(IdentityOAuth2Exception.class, () -> exchange(client, ISSUER, "erin"));
        } finally {
            REALM_SERVICE.realms.put(-1234, realm);
        }
    }

    @Test
    void identityProviderNotRegisteredInTheOrganizationOfTheClientsApplicationIsAnInvalidRequest() {
        assertEquals("invalid_request",
                assertThrows(IdentityOAuth2Exception.class, () -> exchange("acme-app", ISSUER, "frank")).getErrorCode());
    }
}
