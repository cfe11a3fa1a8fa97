// Part of the backend stand-in (see BackendServer): the paths of voice and video calls (jobs C).
package backend;

class CallRoutes {
    CallRoutes(BackendServer server) {
    }
}
