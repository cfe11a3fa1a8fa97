// Part of the backend stand-in (see BackendServer): the paths of live classes (jobs V).
package backend;

class LiveRoutes {
    LiveRoutes(BackendServer server) {
    }
}
