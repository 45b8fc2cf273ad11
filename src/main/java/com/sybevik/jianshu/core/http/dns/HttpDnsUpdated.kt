/*
 * Acts as an OkHttp resolver that asks only the first resolver in its list, which holds just the
 * system resolver, and turns failures or empty answers into an empty list. initializeIPAddress
 * runs two one-shot lookups on the io scheduler and handles their results on the main thread. The
 * first lookup can mark the app as IPv6, switch the API host environment and reset the HTTP
 * client. The second switches the ad host environment and reposts the ad host when the ad domain
 * gives no IPv6 address. isV6Environment reads the state that the first check sets.
 */
package com.sybevik.jianshu.core.http.dns

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.endpoint.ApiHost
import com.sybevik.jianshu.core.logging.LogReporter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.Inet6Address
import java.net.InetAddress

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.RxObserver
import jianshu.foundation.util.LogUtil

import okhttp3.Dns

/**
 * 主要功能是用于监测一些域名启用ipv6进行访问，以做调整
 */
object HttpDnsUpdated: Dns {
    private const val CONST_DOMAIN_V6_HOST = 1001
    private const val CONST_DOMAIN_V4_HOST = 1002
    private const val CONST_SPEED_LIMIT_TIME = 100

    /**
     * This guard is set before any check starts, so every later call to initializeIPAddress
     * returns at once, even if the first checks failed.
     */
    private var isAsserted = false
    /**
     * Only the keys matter: checkV6 does a lookup only for a domain listed here, and it never
     * reads the values.
     */
    private val mV6DnsMap = hashMapOf("s6.content.example" to "s0.content.example")
    /**
     * 是否要进行ipv6切换
     */
    private var currentDomainType = CONST_DOMAIN_V4_HOST
    /**
     * 这里只使用默认dns
     */
    private val mDnsList: MutableList<Dns> = mutableListOf(Dns.SYSTEM)
    override fun lookup(hostname: String): List<InetAddress> {
        return lookUpImp(hostname, mDnsList)
    }

    /**
     * 使用列表中第一个dns解析，失败或无结果时返回空列表
     */
    private fun lookUpImp(hostname: String, dnsServerList: List<Dns>): List<InetAddress> {
        fun printInetAddressLog(list: List<InetAddress>) {
            list.takeIf { LogUtil.isEnabled() || LogUtil.isDebuggable()}?.forEach {
                LogUtil.logFor(HttpDnsUpdated, "httpDns lookup:$hostname -> ip:${it.hostAddress}")
            }
        }
        return try {
            val list = dnsServerList.takeIf { it.isNotEmpty() }?.let {
                val dns = it[0]
                val dnsHostList = dns.lookup(hostname)
                printInetAddressLog(dnsHostList)
                dnsHostList.takeIf { it.isNotEmpty() }
            }
            list ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    internal fun setCurrentDomainType(domainType: Int) {
        if (domainType != currentDomainType) {
            currentDomainType = domainType
        }
    }

    /**
     * 检测ipv6环境
     */
    fun initializeIPAddress() {
        if (!isAsserted) {
            isAsserted = true
        } else {
            return
        }
        // Returns the elapsed milliseconds, but checkV6 ignores the duration and only cares
        // whether the block throws.
        fun measure(block: () -> Unit = {}): Long {
            var start: Long = System.currentTimeMillis()//运行前的时间戳
            block()
            return System.currentTimeMillis() - start
        }
        /**
         * 检测 v6环境
         */
        fun checkV6(domain: String, dnsList: List<Dns>): Int {
            var domainType = CONST_DOMAIN_V4_HOST
            dnsList.takeIf { it.isNotEmpty() }?.let {
                try {
                    // A domain missing from mV6DnsMap stays v4 without any lookup.
                    val str = mV6DnsMap[domain]
                    if (str != null) {
                        // 解析成功即启用ipv6
                        measure { it[0].lookup(domain) }
                        // This is reached only if the lookup did not throw, so any answer, even
                        // one with only IPv4 addresses, counts as v6.
                        domainType = CONST_DOMAIN_V6_HOST
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return domainType
        }

        /**
         * 检测 js 域名是否返回ipv6地址
         */
        fun checkV4(domain: String, dnsList: List<Dns>): Int {
            var domainType = CONST_DOMAIN_V4_HOST
            try {
                if (dnsList.isNotEmpty()) {
                    // Resolves with Dns.SYSTEM directly; dnsList only decides whether to look up
                    // at all. For example, the answer [IPv4, IPv6] returns v6 at the second entry.
                    for (dns in Dns.SYSTEM.lookup(domain)) {
                        if (dns is Inet6Address) {
                            return CONST_DOMAIN_V6_HOST
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return domainType

        }

        // Both checks resolve on the io scheduler and deliver on the main thread. Only the v6
        // check writes currentDomainType; the ad-domain check acts on its own result.
        Observable.create<Int> {
            // Emits one value and never completes; nothing is emitted if checkV6 throws outside
            // its own catch.
            it.onNext(checkV6("s6.content.example", mDnsList))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<Int>() {
                override fun onNext(t: Int) {
                    setCurrentDomainType(t)
                    if (currentDomainType == CONST_DOMAIN_V6_HOST) {
                        ApiHost.switchEnvironment(1)
                        HttpClientManager.getInstance().reset()
                        LogReporter.logV6Environment("null")
                    }
                }
            })
        Observable.create<Int> {
            it.onNext(checkV4("ads-js.adservice.example", mDnsList))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxObserver<Int>() {
                override fun onNext(t: Int) {
                    // A v4 result means the ad domain gave no IPv6 address or its lookup failed.
                    if (t == CONST_DOMAIN_V4_HOST) {
                        ApiHost.switchBrssEnvironment(0)
                        //重新注入广告host
                        BusinessBus.post(null, "commonAd/switchAdHost")
                    }
                }
            })

    }

    /**
     * 是否是v6环境
     */
    fun isV6Environment(): Boolean {
        return currentDomainType == CONST_DOMAIN_V6_HOST
    }
}
