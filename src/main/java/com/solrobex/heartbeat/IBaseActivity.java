package com.solrobex.heartbeat;

import android.view.LayoutInflater;

/**
 * 文件描述：Activity基接口
 */
public interface IBaseActivity {

    /**
     * 初始化视图
     */
    void initViews();
    /**
     * 检测网络
     * @return true表示有网络，false表示没有网络
     */
    boolean validateInternet();
    /**
     * 显示网络连接对话框
     */
    void showNetWorkDialog();
    /**
     * 获取LayoutInflater
     */
    LayoutInflater getInflater();
    /**
     * 判断是否退出
     */
    void isExit();
    /**
     * 返回
     */
    void back();
    
    /**
     * 移除handler
     */
    void removeHandler();
}
