/*
 * Calls the user service over gRPC through one lazily built, shared plaintext channel whose target
 * comes from the configuration, and turns call failures into the checked GrpcClientException.
 */
package org.wso2.am.choreo.extensions.token.handler.utils;

import choreo.apis.Types;
import choreo.apis.UserServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

import java.util.List;

import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;

public class GrpcClient {
    private static ManagedChannel channel;

    /**
     * Synchronized so concurrent first calls build a single channel; it is then reused for the
     * life of the class, so later changes to the target are not picked up.
     */
    private static synchronized ManagedChannel getChannel() throws GrpcClientException {
        if (channel == null) {
            String target = ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration()
                    .getTokenHandlerConfiguration().getUserServiceTarget();
            if (target == null) {
                // Throws before building, leaving channel null so a later call tries again.
                throw new GrpcClientException("No user service target is configured", null);
            }
            channel = ManagedChannelBuilder.forTarget(target).usePlaintext().build();
        }
        return channel;
    }

    public static List<Types.Group> findUserGroupsByIdpId(String idpId) throws GrpcClientException {
        try {
            return UserServiceGrpc.newBlockingStub(getChannel()).findUserGroupsByIdpId(
                    Types.FindUserGroupsByIdpIdRequest.newBuilder().setIdpId(idpId).build()).getGroupsList();
        } catch (StatusRuntimeException e) {
            throw new GrpcClientException("Failed to find the groups of user " + idpId, e);
        }
    }
}
