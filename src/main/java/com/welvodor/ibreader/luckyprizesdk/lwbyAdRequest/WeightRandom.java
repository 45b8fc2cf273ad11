/*
 * Picks a key at random, with odds in proportion to its weight, by storing running weight totals
 * as the keys of a sorted map. The constructor walks the list once, skips null items and null
 * weights, and maps each new running total to the item's key. random() scales a uniform draw by
 * the largest total and returns the key of the first total strictly above it. Call hasItem()
 * first, because lastKey() on an empty map throws NoSuchElementException.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLongArray;

public class WeightRandom<K, V extends Number> {

    private final TreeMap<Double, K> weightMap = new TreeMap<>();

    public WeightRandom(List<WeightItem<K, V>> list) {
        for (WeightItem<K, V> item : list) {
            if (item != null
                    && item.getWeight() != null
                    && BigDecimal.ZERO.equals(BigDecimal.valueOf(item.getWeight().doubleValue())) == false) {
                double lastWights = 0;
                if (weightMap.size() != 0) {
                    // Each total builds on the previous largest key, so weights 10, 100 and 1000
                    // give the keys 10, 110 and 1110.
                    lastWights = weightMap.lastKey();
                }
                weightMap.put(lastWights + item.getWeight().doubleValue(), item.getKey());
            }
        }
    }

    public boolean hasItem() {
        return weightMap.size() > 0;
    }

    /**
     * 从 weightMap 中随机返回key
     */
    public K random() {
        // Math.random() is in [0,1), so the draw falls in [0, total). For example, 50 out of 1110
        // lands above 10 and at or below 110, which selects key 1.
        double randomWeight = weightMap.lastKey() * Math.random();
        SortedMap<Double, K> tailMap = weightMap.tailMap(randomWeight, false);
        if (tailMap.isEmpty()) {
            return null;
        }
        return weightMap.get(tailMap.firstKey());
    }

    public void 测试权重准确率() {
        List<WeightItem<Integer, Double>> list = new ArrayList<>();
        list.add(WeightItem.of(0, 10.0));
        list.add(WeightItem.of(1, 100.0));
        list.add(WeightItem.of(2, 1000.0));

        WeightRandom random = new WeightRandom(list);

        AtomicLongArray counter;
        counter = new AtomicLongArray(list.size());

        double totalWeight = 0;
        for (WeightItem<Integer, Double> item : list) {
            totalWeight += item.getWeight();
        }

        // This makes totalWeight draws, here 1110, so the counts should come out near 10, 100 and
        // 1000.
        for (int i = 0; i < totalWeight; i++) {
            counter.incrementAndGet((Integer) random.random());
        }
        for (int i = 0; i < counter.length(); i++) {
            System.out.println("key: " + i + ", count: " + counter.get(i));
        }
    }

    public static class WeightItem<KEY, WEIGHT extends Number> {

        private final KEY key;
        private final WEIGHT weight;

        public WeightItem(KEY key, WEIGHT weight) {
            this.key = key;
            if (weight == null) {
                throw new IllegalArgumentException("weight == null");
            }
            // This compares against an Integer zero, so it rejects only an Integer weight of 0.
            if (weight.equals(0)) {
                throw new IllegalArgumentException("weight == 0");
            }
            this.weight = weight;
        }

        public static <KEY, WEIGHT extends Number> WeightItem<KEY, WEIGHT> of(KEY key, WEIGHT weight) {
            return new WeightItem<>(key, weight);
        }

        public KEY getKey() {
            return key;
        }

        public WEIGHT getWeight() {
            return weight;
        }
    }
}
