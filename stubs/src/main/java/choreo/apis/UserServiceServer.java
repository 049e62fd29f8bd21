// Stand-in for the user service: answers from a data file, read for each request, one group a line:
// "idpId orgUuid scope...".
package choreo.apis;

import io.grpc.*;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.nio.file.*;
import java.util.Arrays;
import java.util.stream.Stream;

public class UserServiceServer extends UserServiceGrpc.UserServiceImplBase {
    private final Path dataFile;

    private UserServiceServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void findUserGroupsByIdpId(Types.FindUserGroupsByIdpIdRequest request,
                                      StreamObserver<Types.FindUserGroupsByIdpIdResponse> observer) {
        Types.FindUserGroupsByIdpIdResponse.Builder response = Types.FindUserGroupsByIdpIdResponse.newBuilder();
        try (Stream<String> lines = Files.lines(dataFile)) {
            lines.map(line -> line.trim().split("\\s+")).filter(f -> f[0].equals(request.getIdpId())).forEach(f ->
                    response.addGroupsBuilder().setOrgUuid(f[1]).addAllScopes(Arrays.asList(f).subList(2, f.length)));
        } catch (IOException e) {
            observer.onError(Status.UNAVAILABLE.withCause(e).asRuntimeException());
            return;
        }
        observer.onNext(response.build());
        observer.onCompleted();
    }

    public static Server start(int port, Path dataFile) throws IOException {
        return ServerBuilder.forPort(port).addService(new UserServiceServer(dataFile)).build().start();
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("User service stand-in on port " + server.getPort());
        server.awaitTermination();
    }
}
