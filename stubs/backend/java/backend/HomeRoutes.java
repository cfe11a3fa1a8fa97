// Part of the backend stand-in (see BackendServer): the paths of the home tab, radio stations and downloads (jobs H, R).
package backend;

class HomeRoutes {
    HomeRoutes(BackendServer server) {
    }
}
