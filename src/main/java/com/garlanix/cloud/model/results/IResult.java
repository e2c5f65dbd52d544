package com.garlanix.cloud.model.results;

/**
 * 命令执行的返回
 * 
 */
public interface IResult<Data> {

}
