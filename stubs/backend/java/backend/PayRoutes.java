// Part of the backend stand-in (see BackendServer): the paths of orders, payments, coins and the balance (jobs P).
package backend;

class PayRoutes {
    PayRoutes(BackendServer server) {
    }
}
