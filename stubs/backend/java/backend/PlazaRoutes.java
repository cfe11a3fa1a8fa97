// Part of the backend stand-in (see BackendServer): the paths of the help-request plaza, events, web pages, push and share (jobs N, E, B).
package backend;

class PlazaRoutes {
    PlazaRoutes(BackendServer server) {
    }
}
