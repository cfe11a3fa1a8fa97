package com.app.pinealgland.model;

/**
 * Body of the my-fans call in http.UserService, read with Gson. Nothing reads its contents yet,
 * so it declares no fields.
 */
public class GsonMyFans {
}
