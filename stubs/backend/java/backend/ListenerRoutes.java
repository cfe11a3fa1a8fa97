// Part of the backend stand-in (see BackendServer): the paths of the listener tab, user search, smart search and random match (jobs L, Q).
package backend;

class ListenerRoutes {
    ListenerRoutes(BackendServer server) {
    }
}
