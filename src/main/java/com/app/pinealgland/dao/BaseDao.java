package com.app.pinealgland.dao;

/**
 * 数据库操作基类
 */
public class BaseDao {

}
