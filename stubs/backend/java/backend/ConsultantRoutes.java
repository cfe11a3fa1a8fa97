// Part of the backend stand-in (see BackendServer): the paths of consultant settings and money screens (jobs K, W).
package backend;

class ConsultantRoutes {
    ConsultantRoutes(BackendServer server) {
    }
}
