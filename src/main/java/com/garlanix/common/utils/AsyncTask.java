package com.garlanix.common.utils;

/**
 * The platform's AsyncTask under the name the V2 screens use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
