// Stand-in for the host's token response.
package org.wso2.carbon.identity.oauth2.dto;

public record OAuth2AccessTokenRespDTO(String accessToken) {
}
